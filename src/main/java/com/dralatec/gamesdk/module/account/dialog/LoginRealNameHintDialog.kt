/*
 * Prompts for real-name verification before login completes. Closing reports failure 1002 to the
 * login callback. Continuing opens LoginRealNameDialog with the same loginInfo, which then decides
 * success or failure.
 */
package com.dralatec.gamesdk.module.account.dialog

import android.content.Context
import android.view.View
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_ui.dialog.BaseGameDialog
import com.dralatec.gamesdk.module.account.AccountManager

class LoginRealNameHintDialog(activity: Context, loginInfo: LoginBean) :
    BaseGameDialog(activity) {
    init {
        setLayout(R.layout.dialog_realname_hint)
        view.findViewById<View>(R.id.tv_close).setOnClickListener{
            dismiss()
            com.dralatec.gamesdk.module.account.AccountManager.getInstance().loginCallBackListener.onFailure(1002, "用户取消")
        }
        view.findViewById<View>(R.id.tv_goto).setOnClickListener{
            dismiss()
            // loginInfo is passed through so its access token reaches the check request.
            LoginRealNameDialog(activity, loginInfo).show()
        }
    }
}
