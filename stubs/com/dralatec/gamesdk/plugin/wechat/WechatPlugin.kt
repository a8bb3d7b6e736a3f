// Stand-in for the WeChat plugin: the real plugin wraps WeChat's SDK, which is not available here.
package com.dralatec.gamesdk.plugin.wechat

import android.content.Context
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.parse.plugin.Plugin

class WechatPlugin : Plugin() {

    companion object {
        /** Only a test's own call sets it; until then every payment stays unpaid. */
        @JvmStatic
        var paid = false
    }

    fun pay(context: Context?, map: Map<*, *>, callBackListener: CallBackListener<Any?>) {
        if (paid) callBackListener.onSuccess(null) else callBackListener.onFailure(1001, "支付未完成")
    }

    fun wxShare(context: Context?, map: Map<*, *>, callBackListener: CallBackListener<Any?>) {
        callBackListener.onSuccess(null)
    }
}
