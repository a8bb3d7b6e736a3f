/*
 * Shows a success screen whose single button reports onSuccess("pay success") to PurchaseManager's
 * listener and then dismisses itself.
 */
package com.dralatec.gamesdk.module.purchase.dialog

import android.content.Context
import android.view.View

import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_ui.dialog.BaseGameDialog
import com.dralatec.gamesdk.module.purchase.PurchaseManager

/**
 * 支付成功对话框
 */
class PaySuccessDialog(
    activity: Context
) : BaseGameDialog(activity) {
    init {
        setLayout(R.layout.dialog_pay_success)

        view.findViewById<View>(R.id.tv_goto).setOnClickListener {
            // The callback runs before dismiss, the reverse of the order in PayDialog's close
            // handler.
            PurchaseManager.instance.payCallBackListener.onSuccess("pay success")
            this@PaySuccessDialog.dismiss()
        }
    }
}
