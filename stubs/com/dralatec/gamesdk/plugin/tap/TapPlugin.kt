// Stand-in for the TapTap plugin: the real plugin wraps TapTap's SDK, which is not available here.
package com.dralatec.gamesdk.plugin.tap

import android.app.Activity
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.parse.plugin.Plugin
import java.util.UUID

class TapPlugin : Plugin() {

    /** The token of the last login, until logout. */
    private var token: Map<String, String>? = null

    fun login(activity: Activity, callBackListener: CallBackListener<Any?>) {
        val made = mapOf("kid" to UUID.randomUUID().toString(), "mac_key" to UUID.randomUUID().toString())
        token = made
        callBackListener.onSuccess(made)
    }

    fun getToken(activity: Activity, callBackListener: CallBackListener<Any?>) {
        token?.let { callBackListener.onSuccess(it) } ?: callBackListener.onFailure(1001, "TapTap未登录")
    }

    fun logout() {
        token = null
    }

    fun update(activity: Activity, callBackListener: CallBackListener<Any?>) {
        callBackListener.onFailure(1001, "TapTap更新不可用")
    }
}
