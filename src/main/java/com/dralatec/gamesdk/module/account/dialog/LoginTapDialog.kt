/*
 * Shows a tap-login dialog whose login button works only after the agreement checkbox is ticked.
 * All wiring happens in the constructor: it inflates the layout, restores the checkbox from
 * BaseCache.isAgree, and builds agreement text whose two bracketed titles are coloured links that
 * open their URLs in WebOActivity. Checkbox changes are written back to BaseCache, so the choice
 * carries over to later dialogs. Closing reports a cancel failure to the login callback listener
 * before dismissing.
 */
package com.dralatec.gamesdk.module.account.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.dralatec.gamesdk.common.utils_ui.activity.WebOActivity
import com.dralatec.gamesdk.common.utils_ui.dialog.BaseGameDialog
import com.dralatec.gamesdk.module.account.AccountManager

/**
 * Login dialog that requires agreeing to the user agreement and privacy policy before tap login.
 */
class LoginTapDialog(activity: Context) : BaseGameDialog(activity) {
    private val cbAgree: CheckBox
    private val tvAgree: TextView

    init {
        // The layout must be set before the findViewById calls below, since they search the
        // inflated view.
        setLayout(R.layout.dialog_login_tap)
        cbAgree = view.findViewById(R.id.cb_agree)
        tvAgree = view.findViewById(R.id.tv_agree)
        // The checkbox starts from the cached consent, so a user who agreed earlier does not have
        // to tick it again.
        cbAgree.isChecked = BaseCache.isAgree
        val builder = SpannableString("我已详细阅读并同意《示例平台使用许可及用户协议》和《示例平台用户隐私政策》")
        // The prefix before the title is nine characters, so this finds 9 and the span covers 9 to
        // 24.
        val userAgreementStart = builder.toString().indexOf("《示例平台使用许可及用户协议》", 0, false)
        // length of the user agreement title, including the brackets
        val userAgreementEnd = userAgreementStart + 15
        // The search skips the one character after 24, so this finds 25, and the span ends at 37,
        // the end of the text.
        val privacyPolicyStart =
            builder.toString().indexOf("《示例平台用户隐私政策》", 0, false)
        // length of the privacy policy title, including the brackets
        val privacyPolicyEnd = privacyPolicyStart + 12
        val userAgreementSpan = ForegroundColorSpan(Color.parseColor("#FC6976"))
        val privacyPolicySpan = ForegroundColorSpan(Color.parseColor("#FC6976"))
        builder.setSpan(
            userAgreementSpan,
            userAgreementStart,
            userAgreementEnd,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            privacyPolicySpan,
            privacyPolicyStart,
            privacyPolicyEnd,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The clickable span covers the same range as the colour span, so exactly the coloured
        // title opens the user agreement page.
        builder.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebOActivity.startActivity(
                        activity,
                        UrlConfig.getInstance().getUserAgreement(
                            activity
                        )
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    // This removes the default underline that ClickableSpan would otherwise draw.
                    ds.isUnderlineText = false
                }
            },
            userAgreementStart,
            userAgreementEnd,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebOActivity.startActivity(
                        activity,
                        UrlConfig.getInstance().getPrivacyPolicy(
                            activity
                        )
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            },
            privacyPolicyStart,
            privacyPolicyEnd,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // LinkMovementMethod is what routes taps inside the text to the ClickableSpan onClick
        // handlers.
        tvAgree.movementMethod = LinkMovementMethod.getInstance()
        tvAgree.text = builder
        // Every toggle is saved at once, whether it comes from the box itself or from the text
        // click below.
        cbAgree.setOnCheckedChangeListener { buttonView, isChecked ->
            BaseCache.isAgree = isChecked
        }
        tvAgree.setOnClickListener { cbAgree.isChecked = !cbAgree.isChecked }
        // Closing counts as a failed login, so the caller hears the result before the dialog goes
        // away.
        view.findViewById<View>(R.id.fl_close).setOnClickListener {
            AccountManager.getInstance().loginCallBackListener
                .onFailure(1002, "用户取消")
            dismiss()
        }
        view.findViewById<View>(R.id.ll_tap).setOnClickListener {
            if (cbAgree.isChecked()) {
                // A plain Context cannot start tap login, so if the dialog was built with a
                // non-Activity context, the click does nothing.
                if (activity is Activity) {
                    AccountManager.getInstance().tapLogin(activity, this)
                }
            } else {
                ToastUtils.showToast("请阅读并同意相关协议和政策条款")
            }
        }
    }
}
