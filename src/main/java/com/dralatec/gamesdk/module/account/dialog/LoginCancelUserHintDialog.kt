/*
 * Shows a notice that the account is being cancelled, and offers to close it or to stop the
 * cancellation. Closing dismisses the dialog and reports a LOGOFF result through AccountManager.
 * Stopping posts action=stop with the token as access-token and turns the reply into a WanResponse
 * off the main thread. Back on the main thread, it either dismisses the dialog with a 1002
 * callback or toasts the failure.
 */
package com.dralatec.gamesdk.module.account.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_base.config.TypeConfig
import com.dralatec.gamesdk.common.utils_base.net.CanOkHttp
import com.dralatec.gamesdk.common.utils_base.net.doNet
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.dralatec.gamesdk.common.utils_ui.dialog.BaseGameDialog
import com.dralatec.gamesdk.common.utils_ui.dialog.GameProgressDialog
import com.dralatec.gamesdk.module.account.AccountManager

import org.json.JSONObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginCancelUserHintDialog(
    activity: Context,
    msg: String?,
    token: String?
) : BaseGameDialog(activity) {



    init {
        setLayout(R.layout.dialog_canceluser_hint)
        // Local helper used only by the close button. It dismisses first, then reports LOGOFF with
        // code 1000 and the token, or an empty string when the token is null.
        fun close() {
            dismiss()
            AccountManager.getInstance().callBackToProject(TypeConfig.LOGOFF, 1000, LoginBean(token ?: ""), "用户注销成功")
        }
        view.findViewById<View>(R.id.tv_close).setOnClickListener {
            close()
        }
        view.findViewById<TextView>(R.id.tv_msg).text = if (msg!=null && msg.isNotEmpty()){
            msg
        }else{
            "当前账号正在注销程序中，如需终止注销程序并恢复账号，请点击终止。"
        }
        view.findViewById<View>(R.id.tv_goto).setOnClickListener {
            stopCancelUser(token)
        }
    }

    // 将 JSON 文本解析为 WanResponse，空白或解析失败时返回 null
    private fun parseWanResponse(json: String): WanResponse<String>? {
        // Blank text and any parse exception both give null, which the caller treats as a failure.
        return try {
            if (json.isBlank()) {
                null
            } else {
                KtUtils.GSONA.fromJson(json, object : TypeToken<WanResponse<String>>() {}.type)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    private fun stopCancelUser(token:String?){
        val progressDialog = GameProgressDialog(activity)
        progressDialog.show()
        GlobalScope.launch(Dispatchers.Main) {
            // The request and parsing run on the IO dispatcher. The coroutine then resumes on
            // Main, so the dialog and toasts below are touched on the UI thread.
            val result = withContext(Dispatchers.IO) {
                val response = CanOkHttp()
                    .url(UrlConfig.getInstance().interfaceBean?.canceluser ?:"")
                    .add("action","stop")
                    .addHeader("access-token", token ?: "")
                    .post()
                    .doNet()
                try {
                    val data = response.data
                    if (!data.isNullOrEmpty()) {
                        val jsonObject = JSONObject(data)
                        // A status of 0 means the reply is parsed as-is. A reply with no status
                        // counts as -1, which is a failure.
                        if (jsonObject.optInt("status", -1) == 0) {
                            return@withContext parseWanResponse(data)
                        }
                        // 非成功状态：原 data 转存到 dataStr，再按 WanResponse 解析
                        runCatching {
                            jsonObject.put("dataStr", jsonObject.optString("data", ""))
                        }
                        jsonObject.put("code", response.status)
                        jsonObject.put("data", null)
                        return@withContext parseWanResponse(jsonObject.toString())
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                // Reached when data is null or empty, or is not valid JSON. This synthetic reply
                // has status -1 and no message, so the caller shows the default failure toast.
                val jsonObject = JSONObject()
                jsonObject.put("status", -1)
                jsonObject.put("code", response.status)
                jsonObject.put("message", null)
                parseWanResponse(jsonObject.toString())
            }
            progressDialog.dismiss()
            // A null result or any non-zero status goes to the else branch. For example, status 2
            // with message "x" toasts "x".
            if (result != null && result.status == 0) {
                dismiss()
                ToastUtils.showToast("终止注销成功")
                // Stopping succeeded, and the listener is told through onFailure with code 1002.
                AccountManager.getInstance().loginCallBackListener.onFailure(1002, "终止注销成功")
            } else {
                val errMsg = result?.message ?: "终止注销失败"
                ToastUtils.showToast(errMsg)
            }

        }
    }
}
