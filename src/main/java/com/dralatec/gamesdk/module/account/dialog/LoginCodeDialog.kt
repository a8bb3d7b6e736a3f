/*
 * Shows a login dialog that takes a phone number and an SMS code, and reports the result through
 * the login callback held by AccountManager. The constructor wires the views, and an agreement
 * checkbox mirrored into BaseCache.isAgree gates every action. The agreement text carries two
 * clickable spans that open web pages. Sending a code runs sendCode on the IO dispatcher, then
 * starts the shared codeTime countdown, shows a toast, or opens LoginCaptchaDialog, whose callback
 * starts the countdown. Logging in calls AccountManager.loginApi and routes the result to the
 * success callback, a follow-up hint dialog or a toast, and dismissing cancels any running
 * countdown.
 */
package com.dralatec.gamesdk.module.account.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.google.gson.reflect.TypeToken
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_base.net.CanOkHttp
import com.dralatec.gamesdk.common.utils_base.net.doNet
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.config.LoginType
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.dralatec.gamesdk.common.utils_ui.activity.WebOActivity
import com.dralatec.gamesdk.common.utils_ui.dialog.BaseGameDialog
import com.dralatec.gamesdk.common.utils_ui.dialog.GameProgressDialog
import com.dralatec.gamesdk.module.account.AccountManager
import com.dralatec.gamesdk.module.account.bean.CodeBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class LoginCodeDialog(activity: Context) : BaseGameDialog(activity) {

    private val cbAgree: CheckBox
    private val tvAgree: TextView
    private val tvTime: TextView
    private val etPhone: EditText
    private val etCode: EditText

    init {
        setLayout(R.layout.dialog_login_code)
        cbAgree = view.findViewById(R.id.cb_agree)
        tvAgree = view.findViewById(R.id.tv_agree)
        tvTime = view.findViewById(R.id.tv_time)

        // Cancelling here stops a running TimeCount from writing to tvTime after the dialog is
        // gone; codeTime is still null if no code was ever requested.
        setOnDismissListener { dialog: DialogInterface? -> codeTime?.cancel() }
        // The checkbox starts from the saved agreement state, so a user who agreed before does not
        // have to tick it again.
        cbAgree.isChecked = BaseCache.isAgree
        val spannableString = SpannableString("我已详细阅读并同意《星河乐园使用许可及用户协议》和《星河乐园用户隐私政策》")
        // Span bounds come from finding each bracketed title in the sentence, with an exclusive
        // end of start plus length. The title literals must match the sentence exactly, or indexOf
        // gives -1 and setSpan throws.
        val span_service_start = spannableString.indexOf("《星河乐园使用许可及用户协议》")
        val span_service_e = span_service_start + "《星河乐园使用许可及用户协议》".length
        val span_privacy_start = spannableString.indexOf("《星河乐园用户隐私政策》")
        val span_privacy_e = span_privacy_start + "《星河乐园用户隐私政策》".length

        spannableString.setSpan(ForegroundColorSpan(ActivityCompat.getColor(activity, R.color.loginPrivacy)), span_service_start, span_service_e, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(ActivityCompat.getColor(activity, R.color.loginPrivacy)), span_privacy_start, span_privacy_e, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The tag marks that a link was tapped, so the TextView's own click listener below
                // skips toggling the checkbox.
                widget.tag = "click"
                WebOActivity.startActivity(activity, UrlConfig.getInstance().getUserAgreement(activity))
            }

            // Overriding without calling super drops the default link styling, so the text keeps
            // the ForegroundColorSpan colour and shows no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, span_service_start, span_service_e, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                widget.tag = "click"
                WebOActivity.startActivity(activity, UrlConfig.getInstance().getPrivacyPolicy(activity))
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, span_privacy_start, span_privacy_e, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod routes touches on the text to the ClickableSpans; without it the
        // links would not respond.
        tvAgree.movementMethod = LinkMovementMethod.getInstance()
        tvAgree.text = spannableString
        // Every toggle, including those made by tvAgree and ll_agree below, passes through this
        // listener and is saved to BaseCache.
        cbAgree.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean -> BaseCache.isAgree = isChecked }
        tvAgree.setOnClickListener { v: View ->
            // A click on one of the links has already been handled by its span
            if (v.tag == "click") {
                // Clearing the tag lets the next plain tap on the text toggle the checkbox again.
                v.tag = null
                return@setOnClickListener
            }
            cbAgree.isChecked = !cbAgree.isChecked
        }

        etPhone = view.findViewById(R.id.et_phone)
        etCode = view.findViewById(R.id.et_code)
        // Pre-fills the last number that either got a code or was handed on to the captcha step.
        etPhone.setText(BaseCache.phoneNumber)

        view.findViewById<View>(R.id.ll_agree).setOnClickListener { view: View ->
            cbAgree.isChecked = !cbAgree.isChecked
        }

        view.findViewById<View>(R.id.fl_close).setOnClickListener { view: View ->
            AccountManager.getInstance().loginCallBackListener.onFailure(1002, "用户取消")
            dismiss()
        }
        // Only the phone field is checked here, because the code field is not needed to request a
        // code.
        tvTime.setOnClickListener { v: View? ->
            if (!cbAgree.isChecked) {
                ToastUtils.showToast("请阅读并同意相关协议和政策条款")
                return@setOnClickListener
            }

            val phone = etPhone.getText().toString().trim()
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showToast("请输入手机号")
                return@setOnClickListener
            }
            doSendCode(phone)
        }
        view.findViewById<View>(R.id.iv_login).setOnClickListener { view: View? ->
            if (!cbAgree.isChecked) {
                ToastUtils.showToast("请阅读并同意相关协议和政策条款")
                return@setOnClickListener
            }

            val phone = etPhone.getText().toString().trim()
            val code = etCode.getText().toString().trim()
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showToast("请输入手机号")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showToast("请输入验证码")
                return@setOnClickListener
            }
            phoneLoginAction(phone, code)
        }
        // The channel id decides which one of the two third-party login rows is shown, and both
        // rows use the same agreement check.
        if ("taptap" == BaseCache.instance.getChannelId()) {
            view.findViewById<View>(R.id.ll_ali).visibility = View.GONE
            view.findViewById<View>(R.id.ll_tap).visibility = View.VISIBLE
            view.findViewById<View>(R.id.ll_tap).setOnClickListener { view: View? ->
                if (!cbAgree.isChecked) {
                    ToastUtils.showToast("请阅读并同意相关协议和政策条款")
                    return@setOnClickListener
                }

                // The dialog is built from a Context, so this login runs only when that Context is
                // an Activity; otherwise the tap does nothing.
                if (activity is Activity) AccountManager.getInstance().tapLogin(activity, this)
            }
        } else {
            view.findViewById<View>(R.id.ll_ali).visibility = View.VISIBLE
            view.findViewById<View>(R.id.ll_tap).visibility = View.GONE
            view.findViewById<View>(R.id.ll_ali).setOnClickListener { view: View? ->
                if (!cbAgree.isChecked) {
                    ToastUtils.showToast("请阅读并同意相关协议和政策条款")
                    return@setOnClickListener
                }

                if (activity is Activity) AccountManager.getInstance().aliLogin(activity, this)
            }
        }
    }

    /**
     * Shared by doSendCode, the captcha callback and the dismiss listener. Each starter cancels
     * the previous timer first, so at most one countdown writes tvTime.
     */
    internal var codeTime: TimeCount? = null

    private fun doSendCode(phone: String) {
        val progressDialog = GameProgressDialog(activity)
        progressDialog.show()
        // The request runs on the IO dispatcher, and the result is handled back on the main
        // thread, where views and dialogs may be touched.
        GlobalScope.launch(Dispatchers.Main) {
            val send = withContext(Dispatchers.IO) {
                sendCode(phone)
            }
            progressDialog.dismiss()
            // Worked cases: status 0 with is_pop absent or false starts the countdown. Status 0
            // with is_pop true, or status 1002, goes to captcha. A null response makes status
            // null, which fails the first test and passes the second, so the fallback toast shows.
            if (send?.status == 0 && send.data?.is_pop != true) {
                BaseCache.phoneNumber = phone
                codeTime?.cancel()
                // 60 * 1000 gives 60000 ms, ticking every 1000 ms.
                codeTime = TimeCount((60 * 1000).toLong(), 1000)
                codeTime?.start()
            } else if (send?.status != 1002 && send?.data?.is_pop != true) {
                ToastUtils.showToast(send?.message?.takeIf { it.isNotBlank() } ?: "发送失败，请检查手机号")
            } else {
                // 需要走人机验证
                BaseCache.phoneNumber = phone
                // The countdown starts only when the captcha dialog invokes this callback.
                LoginCaptchaDialog(activity, phone) {
                    codeTime?.cancel()
                    codeTime = TimeCount((60 * 1000).toLong(), 1000)
                    codeTime?.start()
                }.show()
            }
        }
    }


    private fun phoneLoginAction(phone: String?, code: String?) {
        val dialog = GameProgressDialog(activity)
        dialog.show()

        GlobalScope.launch(Dispatchers.Main) {
            val response = withContext(Dispatchers.IO) {
                // A login by code passes the code and the phone and leaves the two middle
                // arguments null.
                AccountManager.getInstance().loginApi(
                    LoginType.CODE.type,
                    code,
                    null,
                    null,
                    phone)
            }
            dialog.dismiss()
            // Both handled outcomes close this dialog; only the toast branch leaves it open for
            // another try.
            if (response?.status == 0 && response.data != null) {
                // Any id_verify other than 1 sends the user to the real-name hint dialog instead
                // of reporting success here.
                if(response.data!!.id_verify != 1){
                    LoginRealNameHintDialog(activity, response.data!!).show()
                }else {
                    AccountManager.getInstance().loginCallBackListener.onSuccess(
                        response.data)
                }
                dismiss()
            }else if(response?.status == 1018){
                // Status 1018 hands the message and the raw dataStr kept on the response to the
                // account hint dialog.
                LoginCancelUserHintDialog(activity, response.message, response.dataStr).show()
                dismiss()
            } else {
                // A null response or a null message falls back to the default text.
                ToastUtils.showToast(response?.message ?: "验证码错误，请重试")
            }
        }
    }

    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            tvTime.text = "获 取 验 证 码"
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 59500 ms left shows as 59s.
            tvTime.text = "${millisUntilFinished / 1000}s"
        }
    }

    private suspend fun sendCode(mobile: String): WanResponse<CodeBean>? {
        // If the sendsms entry is missing, the URL is an empty string.
        val netRes = CanOkHttp().url(UrlConfig.getInstance().interfaceBean?.sendsms?:"").add("mobile", mobile).post().doNet()
        try {
            val data = netRes.data
            if (data?.isNotEmpty() == true) {
                val jObj = JSONObject(data)
                // Only a status of 0 parses the body as it is; a missing or non-integer status
                // counts as -1.
                return if (jObj.optInt("status", -1) == 0) {
                    getWanBean(data, object: TypeToken<WanResponse<CodeBean>>(){})
                } else {
                    kotlin.runCatching {
                        // On failure the original data is kept as a string under dataStr and the
                        // network status is stored as code. Putting null removes the data key, so
                        // the error payload is never parsed as CodeBean.
                        jObj.put("dataStr", jObj.optString("data", ""))
                    }
                    jObj.put("code", netRes.status)
                    jObj.put("data", null)
                    getWanBean(jObj.toString(), object: TypeToken<WanResponse<CodeBean>>(){})
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // Reached only when the body is empty or reading it throws. The result then has status -1,
        // the network status as code and no message key, since org.json drops keys put with null.
        val jObj = JSONObject()
        jObj.put("status", -1)
            .put("code", netRes.status)
            .put("message", null)
        return getWanBean(jObj.toString(), object: TypeToken<WanResponse<CodeBean>>(){})
    }

    // Parses the json with Gson; blank input or a parse error gives null
    private fun getWanBean(json: String, token: TypeToken<WanResponse<CodeBean>>): WanResponse<CodeBean>? {
        return try {
            if (json.isBlank()) {
                null
            } else {
                // token.type keeps the generic argument, so Gson builds data as CodeBean rather
                // than a map.
                KtUtils.GSONA.fromJson(json, token.type)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

}
