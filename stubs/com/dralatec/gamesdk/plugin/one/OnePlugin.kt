// Stand-in for the one-key login plugin: the real plugin wraps a carrier one-key login SDK, which is not available here.
package com.dralatec.gamesdk.plugin.one

import android.content.Context
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.parse.plugin.Plugin
import java.util.UUID

class OnePlugin : Plugin() {

    companion object {
        /** "phone", "pwd", "ali" or "tap" plays the user picking another way; answered once. */
        @JvmStatic
        var choice: String? = null
    }

    fun login(context: Context, hasAli: Boolean, callBackListener: CallBackListener<Any?>) {
        val picked = choice
        choice = null
        callBackListener.onSuccess(picked ?: UUID.randomUUID().toString())
    }

    fun dismiss() {
    }

    fun destroy() {
    }
}
