// Stand-in for the QQ plugin: the real plugin wraps QQ's share SDK, which is not available here.
package com.dralatec.gamesdk.plugin.qq

import android.content.Context
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.parse.plugin.Plugin

class QQPlugin : Plugin() {

    fun qqShare(context: Context?, map: Map<*, *>, callBackListener: CallBackListener<Any?>) {
        callBackListener.onSuccess(null)
    }
}
