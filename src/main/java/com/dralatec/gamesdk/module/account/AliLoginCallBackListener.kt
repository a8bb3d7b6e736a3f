/*
 * Handles the token delivered by the Ali login flow. A failure only shows its message as a toast.
 * A success sends the token to AccountManager.loginApi on an IO thread, with a progress dialog
 * shown over the current top activity. The response status then decides the outcome: complete the
 * login, ask for real-name verification, show LoginCancelUserHintDialog, or show an error toast.
 */
package com.dralatec.gamesdk.module.account

import android.app.Activity

import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.utils.LogUtils
import com.dralatec.gamesdk.common.utils_business.config.LoginType
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.dralatec.gamesdk.common.utils_ui.ActivityLifecycle
import com.dralatec.gamesdk.common.utils_ui.dialog.BaseGameDialog
import com.dralatec.gamesdk.common.utils_ui.dialog.GameProgressDialog
import com.dralatec.gamesdk.invoke.plugin.OnePluginApi
import com.dralatec.gamesdk.module.account.dialog.LoginCancelUserHintDialog
import com.dralatec.gamesdk.module.account.dialog.LoginRealNameHintDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AliLoginCallBackListener(
    private val activity: Activity,
    private val dialog: BaseGameDialog?,
    private val manager: AccountManager
) : CallBackListener<String> {
    override fun onFailure(code: Int, msg: String) {
        ToastUtils.showToast(msg)
    }

    override fun onSuccess(result: String?) {
        LogUtils.d(result)
        // The coroutine runs on the main thread so it can show dialogs, and GlobalScope does not
        // cancel it when the activity finishes.
        GlobalScope.launch(Dispatchers.Main) {
            var loadingDialog: GameProgressDialog? = null
            // Without a top activity no progress dialog appears, so the later dismiss call does
            // nothing.
            ActivityLifecycle.instance.getTopActivity(activity)?.let {
                loadingDialog = GameProgressDialog(it)
                loadingDialog?.show()
            }
            // The main-thread coroutine suspends until loginApi returns; a null response falls
            // through to the else branch.
            val response = withContext(Dispatchers.IO) {
                manager.loginApi(
                    loginType = LoginType.ALI.type,
                    oauth_second_token = result
                )
            }
            loadingDialog?.dismiss()
            when {
                // A status of 0 with data destroys the plugin and closes the caller's dialog
                // before choosing the next step.
                response?.status == 0 && response.data != null -> {
                    OnePluginApi.instance.destroy()
                    dialog?.dismiss()
                    // Only id_verify equal to 1 hands the data to the manager's login callback;
                    // any other value shows the real-name hint dialog instead.
                    if (response.data!!.id_verify == 1) {
                        //已实名认证
                        manager.loginCallBackListener.onSuccess(
                            response.data
                        )
                    } else {
                        //未实名
                        LoginRealNameHintDialog(activity, response.data!!).show()
                    }
                }
                // Status 1018 also destroys the plugin and closes the dialog, then passes message
                // and dataStr to the hint dialog.
                response?.status == 1018 -> {
                    OnePluginApi.instance.destroy()
                    dialog?.dismiss()
                    LoginCancelUserHintDialog(activity, response.message, response.dataStr).show()
                }
                else -> {
                    // The fixed fallback text is used when the response or its message is null.
                    ToastUtils.showToast(
                        response?.message ?: "登录出错，请使用其它登录方式"
                    )
                }
            }
        }
    }
}
