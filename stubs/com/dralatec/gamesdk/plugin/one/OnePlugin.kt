// Stand-in for the one-key login plugin: the real plugin wraps a carrier one-key login SDK, which is not available here.
// Its token stands for this device's number (phoneNumber), which the server stand-in turns back into that number.
package com.dralatec.gamesdk.plugin.one

import android.content.Context
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.parse.plugin.Plugin
import java.util.UUID

class OnePlugin : Plugin() {

    companion object {
        /** This device's phone number, the one that one-key login verifies. */
        @JvmStatic
        var phoneNumber = "13800138000"

        /** "phone", "pwd", "ali" or "tap" plays the user picking another way; answered once. */
        @JvmStatic
        var choice: String? = null
    }

    fun login(context: Context, hasAli: Boolean, callBackListener: CallBackListener<Any?>) {
        val picked = choice
        choice = null
        callBackListener.onSuccess(picked ?: "${UUID.randomUUID()}:$phoneNumber")
    }

    fun dismiss() {
    }

    fun destroy() {
    }
}
