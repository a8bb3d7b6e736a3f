/*
 * Collects a real name and ID number, posts them with the login's access token to the real-name
 * check endpoint, and reports the outcome through AccountManager's login callback. The auth button
 * checks that both fields are filled and then calls doCheck. doCheck shows a progress dialog, runs
 * check on the IO dispatcher, and branches on the parsed WanResponse: full success calls
 * onSuccess, status 2004 swaps in LoginRealNameFailDialog, and anything else shows a toast.
 * Closing the dialog reports failure 1002.
 */
package com.dralatec.gamesdk.module.account.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.google.gson.reflect.TypeToken
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_base.net.CanOkHttp
import com.dralatec.gamesdk.common.utils_base.net.doNet
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.dralatec.gamesdk.common.utils_ui.dialog.BaseGameDialog
import com.dralatec.gamesdk.common.utils_ui.dialog.GameProgressDialog
import com.dralatec.gamesdk.module.account.AccountManager
import com.dralatec.gamesdk.module.account.bean.RealCheckBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * loginInfo supplies the access-token header and is handed unchanged to onSuccess.
 */
class LoginRealNameDialog(activity: Context, private val loginInfo: LoginBean) : BaseGameDialog(activity) {

    init {
        setLayout(R.layout.dialog_realname)
        val etName = view.findViewById<EditText>(R.id.et_name)
        val etIdNum = view.findViewById<EditText>(R.id.et_idNum)
        view.findViewById<View>(R.id.tv_auth).setOnClickListener {
            val name = etName.text.toString().trim()
            val idNum = etIdNum.text.toString().trim()
            // Both inputs are trimmed, so whitespace-only input counts as empty, and the first
            // empty field stops the click before any request is made.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast("请输入真实姓名")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(idNum)) {
                ToastUtils.showToast("请输入证件号")
                return@setOnClickListener
            }
            doCheck(name, idNum)
        }
        view.findViewById<View>(R.id.fl_close).setOnClickListener {
            AccountManager.getInstance().loginCallBackListener.onFailure(1002, "用户取消")
            dismiss()
        }
    }

    /**
     * Every reply is turned into WanResponse JSON before Gson parses it, so callers get a status.
     * A body with status 0 is parsed as is. Any other body gets the transport status as "code". An
     * empty or unparseable body gets a made-up status -1 object instead.
     */
    internal suspend fun check(name: String, idNum: String): WanResponse<RealCheckBean>? {
        // A missing check URL becomes an empty string rather than null.
        val wanResultResponse = CanOkHttp()
            .url(UrlConfig.getInstance().interfaceBean?.check ?: "")
            .add("name", name)
            .add("idNum", idNum)
            .addHeader("access-token", loginInfo.access_token)
            .post()
            .doNet()
        try {
            val data = wanResultResponse.data
            if (!data.isNullOrEmpty()) {
                val json = JSONObject(data)
                // The default of -1 means a body without "status" is treated as non-success.
                if (json.optInt("status", -1) == 0) {
                    return parseResponse(data)
                }
                // keep the raw "data" as a string so a non-success body still parses
                runCatching {
                    json.put("dataStr", json.optString("data", ""))
                }
                json.put("code", wanResultResponse.status)
                // org.json drops a key that is put with a null value, so "data" disappears and the
                // parsed response carries no RealCheckBean.
                json.put("data", null)
                return parseResponse(json.toString())
            }
        } catch (er: Throwable) {
            er.printStackTrace()
        }
        // Reached on an empty body or on any exception above. "message" is dropped the same way,
        // so doCheck falls back to its default toast text.
        val jsonObject = JSONObject()
        jsonObject.put("status", -1)
        jsonObject.put("code", wanResultResponse.status)
        jsonObject.put("message", null)
        return parseResponse(jsonObject.toString())
    }

    /**
     * Returns null for blank input or when Gson fails. The anonymous TypeToken keeps the generic
     * RealCheckBean type for Gson.
     */
    private fun parseResponse(json: String): WanResponse<RealCheckBean>? {
        return try {
            if (json.isBlank()) {
                null
            } else {
                val typeToken = object : TypeToken<WanResponse<RealCheckBean>>() {}.type
                KtUtils.GSONA.fromJson(json, typeToken)
            }
        } catch (er: Throwable) {
            er.printStackTrace()
            null
        }
    }

    /**
     * The progress dialog is dismissed before branching. Success needs outer status 0, non-null
     * data and inner status 1. For example, outer 0 with inner 0 only toasts the server message.
     */
    private fun doCheck(name: String, idNum: String) {
        val dialog = GameProgressDialog(activity)
        dialog.show()
        GlobalScope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) {
                check(name, idNum)
            }
            dialog.dismiss()
            val msg = "认证失败，请检查后重试"
            if (result?.status == 0 && result.data != null) {
                val data = result.data
                if (data!!.status == 1) {
                    dismiss()
                    AccountManager.getInstance().loginCallBackListener.onSuccess(loginInfo)
                } else {
                    ToastUtils.showToast(result.message ?: msg)
                }
            } else if (result?.status == 2004) {
                dismiss()
                LoginRealNameFailDialog(activity, result.message ?: "").show()
            } else {
                ToastUtils.showToast(result?.message ?: msg)
            }
        }
    }
}
