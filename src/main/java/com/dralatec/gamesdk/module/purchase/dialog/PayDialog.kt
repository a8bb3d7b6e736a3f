/*
 * Shows a payment picker for one PayParams order and passes the chosen pay type to
 * PurchaseManager.startPay. The init block builds the view and wires the clicks, while showCancel
 * later swaps the payment panel for the hint panel and stores the result to report. Closing the
 * dialog reports through payCallBackListener.onFailure: 1004 if showCancel marked the payment
 * complete, otherwise the stored code and message.
 */
package com.dralatec.gamesdk.module.purchase.dialog

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_base.bean.PayParams
import com.dralatec.gamesdk.common.utils_business.config.PayType
import com.dralatec.gamesdk.common.utils_ui.dialog.BaseGameDialog
import com.dralatec.gamesdk.module.purchase.PurchaseManager

class PayDialog(
    activity: Context,
    params: PayParams
) : BaseGameDialog(activity) {
    private val rbAli: RadioButton
    private val rbWeixin: RadioButton
    private val llPay: View
    private var llHint: View?
    private var isComplete: Boolean = false
    /**
     * Result reported if the dialog is closed before showCancel replaces it.
     */
    private var payCode: Int = 1002
    private var payMsg: String = "用户取消"

    init {
        setLayout(R.layout.dialog_pay)
        llPay = view.findViewById(R.id.ll_pay)
        llHint = view.findViewById(R.id.ll_hint)
        rbAli = view.findViewById(R.id.rb_ali)
        rbWeixin = view.findViewById(R.id.rb_weixin)
        rbAli.isChecked = true
        llPay.visibility = View.VISIBLE
        llHint?.visibility = View.GONE

        // The total is unit price times count, so a price of 6 and a num of 2 shows ¥12.
        val price = params.price * params.num
        view.findViewById<TextView>(R.id.tv_title).text = params.productName
        view.findViewById<TextView>(R.id.tv_price).text = "¥$price"
        view.findViewById<TextView>(R.id.tv_pay).text = "确认支付¥$price"

        view.findViewById<View>(R.id.fl_close).setOnClickListener {
            // Dismisses first, then reports; when isComplete is set, the stored payCode and payMsg
            // are ignored.
            this@PayDialog.dismiss()
            if (isComplete) {
                PurchaseManager.instance.payCallBackListener.onFailure(1004, "支付完成")
            } else {
                PurchaseManager.instance.payCallBackListener.onFailure(payCode, payMsg)
            }
        }
        // Both row handlers set the two buttons by hand, so exactly one stays checked.
        view.findViewById<View>(R.id.ll_ali).setOnClickListener {
            rbAli.isChecked = true
            rbWeixin.isChecked = false
        }
        view.findViewById<View>(R.id.ll_weixin).setOnClickListener {
            rbAli.isChecked = false
            rbWeixin.isChecked = true
        }
        view.findViewById<View>(R.id.tv_pay).setOnClickListener {
            // The Alipay option starts checked, so any other state starts a PayType.WEIXIN
            // payment.
            if (rbAli.isChecked) {
                PurchaseManager.instance.startPay(activity, params, PayType.ALIPAY.type)
            } else {
                PurchaseManager.instance.startPay(activity, params, PayType.WEIXIN.type)
            }
        }
    }

    /**
     *  @param isComplete 在支付关闭情况下，记录支付结果，供支付对话框关闭后回调处理
     *  @param code 关闭对话框时回调的结果码
     */
    fun showCancel(isComplete: Boolean, code: Int, msg: String) {
        this.isComplete = isComplete
        payCode = code
        payMsg = msg
        // Hides the payment panel; this code never switches it back on afterwards.
        llPay.visibility = View.GONE
        llHint?.visibility = View.VISIBLE

        show()
    }
}
