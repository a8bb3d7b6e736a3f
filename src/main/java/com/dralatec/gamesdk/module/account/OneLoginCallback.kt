/*
 * Handles the one-tap login dialog's results. A failure either opens LoginCodeDialog or reports a
 * cancel to the login listener. A success carries either a keyword choosing another login method
 * or a one-tap token. The token is sent to loginApi on the IO dispatcher, and the response is
 * handled back on the main thread.
 */
package com.dralatec.gamesdk.module.account

import android.app.Activity

import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.utils.LogUtils
import com.dralatec.gamesdk.common.utils_business.config.LoginType
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.dralatec.gamesdk.invoke.plugin.OnePluginApi
import com.dralatec.gamesdk.module.account.dialog.LoginCancelUserHintDialog
import com.dralatec.gamesdk.module.account.dialog.LoginCodeDialog
import com.dralatec.gamesdk.module.account.dialog.LoginPwdDialog
import com.dralatec.gamesdk.module.account.dialog.LoginRealNameHintDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 一键登录弹窗回调：切换到其它登录方式，或用返回的 token 登录
 */
class OneLoginCallback(private val activity: Activity, private val accountManager: AccountManager) : CallBackListener<Any> {

    override fun onFailure(code: Int, msg: String) {
        OnePluginApi.instance.destroy()
        // Code 1 switches to LoginCodeDialog; every other code is reported as a user cancel with
        // 1002.
        if (code == 1) {
            LoginCodeDialog(activity).show()
        } else {
            accountManager.loginCallBackListener.onFailure(1002, "用户取消")
        }
    }

    override fun onSuccess(data: Any?) {
        val resData = data.toString()
        LogUtils.d(resData)
        // The four keywords pick another login route; any other string is treated as the one-tap
        // token.
        when (resData) {
            "ali" -> accountManager.aliLogin(activity)
            "tap" -> accountManager.tapLogin(activity)
            "pwd" -> {
                OnePluginApi.instance.destroy()
                LoginPwdDialog(activity, "", true).show()
            }
            "phone" -> {
                OnePluginApi.instance.destroy()
                LoginCodeDialog(activity).show()
            }
            else -> {
                GlobalScope.launch(Dispatchers.Main) {
                    val responseBean = withContext(Dispatchers.IO) {
                        accountManager.loginApi(LoginType.ONE.type, token = resData)
                    }
                    // Status 0 with data is a successful login; an id_verify other than 1 shows
                    // LoginRealNameHintDialog instead of reporting success.
                    if (responseBean != null && responseBean.status == 0 && responseBean.data != null) {
                        OnePluginApi.instance.destroy()
                        if (responseBean.data!!.id_verify != 1)
                            LoginRealNameHintDialog(activity, responseBean.data!!).show()
                        else
                            accountManager.loginCallBackListener.onSuccess(responseBean.data)
                    } else if (responseBean != null && responseBean.status == 1018) {
                        // Status 1018 closes the plugin and shows LoginCancelUserHintDialog with
                        // the message and dataStr.
                        OnePluginApi.instance.destroy()
                        LoginCancelUserHintDialog(activity, responseBean.message, responseBean.dataStr).show()
                    } else {
                        val msg = responseBean?.message ?: "登录出错，请使用其它登录方式"
                        ToastUtils.showToast(msg)
                        // Calls dismiss where the other outcomes here call destroy, after showing
                        // the server message or a fallback text.
                        OnePluginApi.instance.dismiss()
                    }
                }
            }
        }
    }
}
