/*
 * Shows a dialog that asks a newly logged-in account to set a password, then continues the login
 * flow. The confirm button strips spaces, checks the length and posts the password on an IO
 * coroutine through setPwd, which turns the raw reply into a WanResponse via parseResponse.
 * Closing the dialog and a successful save lead to the same next step. If id_verify is not 1 the
 * real-name hint dialog opens, otherwise the login success callback receives loginInfo.
 */
package com.dralatec.gamesdk.module.account.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_base.bean.WanResultResponse
import com.dralatec.gamesdk.common.utils_base.net.CanOkHttp
import com.dralatec.gamesdk.common.utils_base.net.doNet
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.dralatec.gamesdk.common.utils_ui.dialog.BaseGameDialog
import com.dralatec.gamesdk.module.account.AccountManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * 登陆设置密码弹框
 */
@SuppressLint("SetTextI18n")
class LoginSetPwdDialog(activity: Context, private val loginInfo: LoginBean) :
        BaseGameDialog(activity) {

    /**
     * Tracks whether the password is shown in clear; each eye click flips it and sets the matching
     * icon and input type.
     */
    private var isOpen = false
    private val ivEye: ImageView
    private val etPwd: EditText
    private val tvDesc: TextView

    init {
        setLayout(R.layout.dialog_setpwd)

        ivEye = view.findViewById(R.id.iv_eye)
        etPwd = view.findViewById(R.id.et_pwd)
        tvDesc = view.findViewById(R.id.tv_desc)
        tvDesc.text = "请为您的账号设置密码以保证安全"

        // The field starts hidden, which matches isOpen starting as false.
        etPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        ivEye.setOnClickListener {
            isOpen = !isOpen
            if (isOpen) {
                ivEye.setImageResource(R.mipmap.eye_open)
                // Combining these flags gives the visible-password variation, so the typed text
                // shows in clear.
                etPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD or
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                ivEye.setImageResource(R.mipmap.eye_close)
                etPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }

        // Closing without setting a password still finishes login exactly as a successful save
        // does.
        view.findViewById<View>(R.id.fl_close).setOnClickListener {
            dismiss()
            if (loginInfo.id_verify != 1) {
                //实名认证
                LoginRealNameHintDialog(activity, loginInfo).show()
            } else {
                AccountManager.getInstance().loginCallBackListener.onSuccess(loginInfo)
            }
        }

        view.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // Spaces are removed before both the length check and the request, so "ab c12 3"
            // counts as 6 characters and "abc123" is sent.
            val pwd = etPwd.text.toString().replace(" ", "")
            if (pwd.length < 6 || pwd.length > 20) {
                ToastUtils.showToast("请输入6-20位的密码，空格除外")
                return@setOnClickListener
            }

            //网络请求
            GlobalScope.launch(Dispatchers.Main) {
                val apiResult = withContext(Dispatchers.IO) {
                    setPwd(pwd)
                }
                // A null result, from a blank or unparseable reply, falls through to the failure
                // toast just like a non-zero status.
                if (apiResult?.status == 0) {
                    ToastUtils.showToast("设置密码成功")
                    dismiss()
                    if (loginInfo.id_verify != 1) {
                        //实名认证
                        LoginRealNameHintDialog(activity, loginInfo).show()
                    } else {
                        AccountManager.getInstance().loginCallBackListener.onSuccess(loginInfo)
                    }
                } else {
                    // Shows the server's message when there is one, otherwise the fixed failure
                    // text.
                    ToastUtils.showToast((apiResult?.message ?: "设置密码失败"))
                }
            }
        }
    }

    /**
     * Posts the password with the account's access token to the configured set-password URL, or to
     * an empty URL when the interface config is missing. The caller treats status 0 in the
     * returned WanResponse as success.
     */
    suspend fun setPwd(pwd: String): WanResponse<Boolean>? {
        val response: WanResultResponse = CanOkHttp()
                .url(UrlConfig.getInstance().interfaceBean?.setpassword ?: "")
                .add("password", pwd)
                .addHeader("access-token", loginInfo.access_token)
                .post()
                .doNet()
        try {
            val data = response.data
            if (!data.isNullOrEmpty()) {
                val jsonObject = JSONObject(data)
                // A body whose status is 0 is parsed unchanged.
                if (jsonObject.optInt("status", -1) == 0) {
                    return parseResponse(data)
                }
                // keep the raw "data" as text, then clear it so it still parses as the response type
                runCatching { jsonObject.put("dataStr", jsonObject.optString("data", "")) }
                // Any other body gets the transport status as code and a cleared data field, so a
                // non-boolean data value cannot break parsing into WanResponse<Boolean>.
                jsonObject.put("code", response.status)
                jsonObject.put("data", null)
                return parseResponse(jsonObject.toString())
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // This point is reached when data is empty or reading it threw. It builds a failure reply
        // with status -1 and no message, so the caller shows its fallback text.
        val jsonObject = JSONObject()
        jsonObject.put("status", -1)
        jsonObject.put("code", response.status)
        jsonObject.put("message", null)
        return parseResponse(jsonObject.toString())
    }

    /**
     * Returns null for blank text or for any Gson error instead of throwing.
     */
    private fun parseResponse(json: String): WanResponse<Boolean>? {
        return try {
            if (json.isBlank()) {
                null
            } else {
                KtUtils.GSONA.fromJson<WanResponse<Boolean>>(json, object : TypeToken<WanResponse<Boolean>>() {}.type)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }
}
