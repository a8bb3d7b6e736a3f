// Stand-in for the Alipay plugin: the real plugin wraps Alipay's SDK, which is not available here.
package com.dralatec.gamesdk.plugin.alipay

import android.app.Activity
import android.content.Context
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.parse.plugin.Plugin
import java.util.UUID

class AlipayPlugin : Plugin() {

    companion object {
        /** Only a test's own call sets it; until then every payment stays unpaid. */
        @JvmStatic
        var paid = false
    }

    fun login(activity: Activity, map: Map<*, *>, callBackListener: CallBackListener<Any?>) {
        callBackListener.onSuccess(UUID.randomUUID().toString())
    }

    fun pay(context: Context?, map: Map<*, *>, callBackListener: CallBackListener<Any?>) {
        if (paid) callBackListener.onSuccess(null) else callBackListener.onFailure(1001, "支付未完成")
    }
}
