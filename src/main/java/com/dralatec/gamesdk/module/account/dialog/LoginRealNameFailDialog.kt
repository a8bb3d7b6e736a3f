/*
 * Shows the final screen after a real-name rejection. Its only button dismisses the dialog,
 * reports failure 1002 to the login callback, then passes the context to KtUtils.exitProcess.
 */
package com.dralatec.gamesdk.module.account.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_ui.dialog.BaseGameDialog
import com.dralatec.gamesdk.module.account.AccountManager

class LoginRealNameFailDialog(activity: Context, msg: String) : BaseGameDialog(activity) {
    init {
        setLayout(R.layout.dialog_realname_fail)
        // An empty message keeps the text defined in the layout.
        if (msg.isNotEmpty()) {
            view.findViewById<TextView>(R.id.tv_msg).text = msg
        }
        view.findViewById<View>(R.id.tv_goto).setOnClickListener {
            dismiss()
            AccountManager.getInstance().loginCallBackListener.onFailure(1002, "用户取消")
            // The safe cast passes null when the context is not an Activity.
            KtUtils.exitProcess(activity as? Activity)
        }
    }
}
