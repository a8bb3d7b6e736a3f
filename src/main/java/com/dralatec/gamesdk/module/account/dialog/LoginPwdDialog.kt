/*
 * Runs an account-and-password login dialog whose outcomes go through AccountManager's shared
 * loginCallBackListener or on to another dialog. The login button checks the input, then posts the
 * request on the IO dispatcher while a progress dialog shows. It then acts on the status on the
 * main thread. A status of 0 with data ends the login, 1018 opens LoginCancelUserHintDialog, and
 * anything else shows a toast and keeps this dialog open for another try.
 */
package com.dralatec.gamesdk.module.account.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_business.config.LoginType
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.dralatec.gamesdk.common.utils_ui.dialog.BaseGameDialog
import com.dralatec.gamesdk.common.utils_ui.dialog.GameProgressDialog
import com.dralatec.gamesdk.module.account.AccountManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 账号密码登录弹框；showCodeLogin 为 true 时可切换到手机验证码登录
 */
class LoginPwdDialog(activity: Context, account: String, showCodeLogin: Boolean) : BaseGameDialog(activity) {

    private val etAccount: EditText
    private val etPwd: EditText

    init {
        setLayout(R.layout.dialog_login_pwd)
        etAccount = view.findViewById(R.id.et_account)
        etPwd = view.findViewById(R.id.et_pwd)
        etAccount.setText(account)

        view.findViewById<View>(R.id.fl_close).setOnClickListener {
            // Closing reports failure code 1002, so the game receives it as a failed login.
            AccountManager.getInstance().loginCallBackListener.onFailure(1002, "用户取消")
            dismiss()
        }

        val tvOther = view.findViewById<View>(R.id.tv_other)
        if (showCodeLogin) {
            tvOther.visibility = View.VISIBLE
            tvOther.setOnClickListener {
                dismiss()
                LoginCodeDialog(activity).show()
            }
        } else {
            tvOther.visibility = View.GONE
        }

        view.findViewById<View>(R.id.tv_login).setOnClickListener {
            // Example: " a b " becomes "ab" as a password, while the account only loses spaces at
            // its ends.
            val inputAccount = etAccount.text.toString().trim()
            // Spaces are dropped as LoginSetPwdDialog drops them when the password is set.
            val pwd = etPwd.text.toString().replace(" ", "")
            if (TextUtils.isEmpty(inputAccount)) {
                ToastUtils.showToast("请输入账号")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.showToast("请输入密码")
                return@setOnClickListener
            }
            pwdLoginAction(inputAccount, pwd)
        }
    }

    private fun pwdLoginAction(account: String, password: String) {
        val progressDialog = GameProgressDialog(activity)
        progressDialog.show()

        GlobalScope.launch(Dispatchers.Main) {
            val response = withContext(Dispatchers.IO) {
                AccountManager.getInstance().loginApi(LoginType.PWD.type, account = account, password = password)
            }
            progressDialog.dismiss()
            // A status of 0 with null data falls through to the toast branch.
            if (response?.status == 0 && response.data != null) {
                // Any id_verify other than 1 opens LoginRealNameHintDialog with the data instead,
                // and this dialog then reports no success itself.
                if (response.data!!.id_verify != 1) {
                    LoginRealNameHintDialog(activity, response.data!!).show()
                } else {
                    AccountManager.getInstance().loginCallBackListener.onSuccess(response.data)
                }
                dismiss()
            } else if (response?.status == 1018) {
                // dataStr is the body's original data text, which loginApi kept for a non-zero
                // status.
                LoginCancelUserHintDialog(activity, response.message, response.dataStr).show()
                dismiss()
            } else {
                // When there is no response at all, the fixed fallback text is shown.
                ToastUtils.showToast(response?.message ?: "账号或密码错误，请重试")
            }
        }
    }
}
