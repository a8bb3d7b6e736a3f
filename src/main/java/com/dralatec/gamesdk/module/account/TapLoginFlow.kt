/*
 * Performs a TapTap login with the kid and mac_key from config, showing a progress dialog while
 * loginApi runs on the IO dispatcher. Status 0 with data, or status 1018, destroys the one-tap
 * plugin and dismisses the calling dialog. Status 0 also sets the TapTap login flag in the cache
 * and reports success, while 1018 shows LoginCancelUserHintDialog. Other results go to the
 * listener as 1001 for token logins, or else to a toast.
 */
package com.dralatec.gamesdk.module.account

import android.app.Activity

import androidx.appcompat.app.AppCompatDialog

import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.config.LoginType
import com.dralatec.gamesdk.common.utils_ui.ActivityLifecycle
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.dralatec.gamesdk.common.utils_ui.dialog.BaseGameDialog
import com.dralatec.gamesdk.common.utils_ui.dialog.GameProgressDialog
import com.dralatec.gamesdk.invoke.plugin.OnePluginApi
import com.dralatec.gamesdk.module.account.dialog.LoginCancelUserHintDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * TapTap 登录请求及结果处理
 */
internal suspend fun AccountManager.tapLoginFlow(
    activity: Activity,
    dialog: BaseGameDialog?,
    isTokenLogin: Boolean,
    config: Map<String, *>
) {
    var loadingDialog: AppCompatDialog? = null
    // The progress dialog is shown only when a top activity is found; otherwise the request runs
    // without one.
    val context = ActivityLifecycle.instance.getTopActivity(activity)
    context?.let {
        loadingDialog = GameProgressDialog(context).apply { show() }
    }
    val responseBean = withContext(Dispatchers.IO) {
        loginApi(LoginType.TAP.type, kId = config["kid"].toString(), macKey = config["mac_key"].toString())
    }
    loadingDialog?.dismiss()
    if (responseBean != null && responseBean.status == 0 && responseBean.data != null) {
        OnePluginApi.instance.destroy()
        dialog?.dismiss()
        BaseCache.isTapTapLogin = true
        loginCallBackListener.onSuccess(responseBean.data)
    } else if (responseBean != null && responseBean.status == 1018) {
        OnePluginApi.instance.destroy()
        dialog?.dismiss()
        LoginCancelUserHintDialog(activity, responseBean.message, responseBean.dataStr).show()
    } else {
        // Token logins report the failure to the listener; other logins only show a toast and
        // leave the calling dialog open.
        if (isTokenLogin) {
            val msg = responseBean?.message ?: "登录出错"
            loginCallBackListener.onFailure(1001, msg)
        } else {
            val msg = responseBean?.message ?: "登录出错，请使用其它登录方式"
            ToastUtils.showToast(msg)
        }
    }
}
