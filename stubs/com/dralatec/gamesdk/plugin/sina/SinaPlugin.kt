// Stand-in for the Sina Weibo plugin: the real plugin wraps Weibo's share SDK, which is not available here.
package com.dralatec.gamesdk.plugin.sina

import android.content.Context
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.parse.plugin.Plugin

class SinaPlugin : Plugin() {

    fun sinaShare(context: Context?, map: Map<*, *>, callBackListener: CallBackListener<Any?>) {
        callBackListener.onSuccess(null)
    }
}
