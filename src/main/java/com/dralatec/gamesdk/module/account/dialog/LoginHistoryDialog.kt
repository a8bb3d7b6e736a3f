/*
 * Shows the saved login history, lets the user pick, delete or leave an account, and checks the
 * chosen account's access token on the server before reporting a login. The dialog and
 * PhoneAdapter hold the same ArrayList instance, so a removal made through the adapter is seen at
 * once by the dialog's isEmpty and contains checks. Logging in runs verifyToken, which fetches on
 * the IO dispatcher, turns the result into a response through toCheckResponse and parseResponse,
 * then branches on status back on the main thread. Whenever an account is removed, the remaining
 * list is saved as JSON under "player_list".
 */
package com.dralatec.gamesdk.module.account.dialog

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_base.bean.LoginCheckBean
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_base.bean.WanResultResponse
import com.dralatec.gamesdk.common.utils_base.net.CanOkHttp
import com.dralatec.gamesdk.common.utils_base.net.doNet
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.dralatec.gamesdk.common.utils_ui.dialog.BaseGameDialog
import com.dralatec.gamesdk.common.utils_ui.dialog.GameProgressDialog
import com.dralatec.gamesdk.module.account.AccountManager
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class LoginHistoryDialog(activity: Activity, list: ArrayList<LoginBean>) :
    BaseGameDialog(activity) {
    /**
     * The account that is shown and used for the next login; it is reset to list[0] whenever it
     * leaves the list.
     */
    lateinit var currentLoginBean: LoginBean

    init {
        setLayout(R.layout.dialog_login_history)
        val tvPhone: TextView = view.findViewById(R.id.tv_phone)
        val tvPhoneList: TextView = view.findViewById(R.id.tv_phone_list)
        // The list must hold at least one entry, since list[0] throws IndexOutOfBoundsException on
        // an empty list.
        currentLoginBean = list[0]
        tvPhone.text = currentLoginBean.mobile
        tvPhoneList.text = currentLoginBean.mobile
        val flPhoneList: View = view.findViewById(R.id.fl_phone_list)
        val llLogin: View = view.findViewById(R.id.ll_login)

        // The delete callback runs after the adapter has already removed the row from the shared
        // list. For example, with list [A, B] and A current, deleting A leaves [B] and B becomes
        // current; deleting B instead leaves A current.
        val adapter = PhoneAdapter(activity, list, {
            if (list.isEmpty()) {
                dismiss()
                AccountManager.getInstance().showOneLoginDialog(activity)
            } else if (currentLoginBean !in list) {
                currentLoginBean = list[0]
                tvPhone.text = currentLoginBean.mobile
                tvPhoneList.text = currentLoginBean.mobile
            }
        }) {
            // Selecting a row makes it current and collapses the dropdown back to the login panel.
            currentLoginBean = it
            tvPhone.text = it.mobile
            tvPhoneList.text = it.mobile
            llLogin.visibility = View.VISIBLE
            flPhoneList.visibility = View.GONE
        }
        val listView: ListView = view.findViewById(R.id.lv)
        listView.adapter = adapter
        view.findViewById<View>(R.id.tv_other).setOnClickListener {
            dismiss()
            AccountManager.getInstance().showOneLoginDialog(activity)
        }

        // Both arrow buttons toggle between the login panel and the phone list, using the login
        // panel's visibility as the state.
        view.findViewById<View>(R.id.iv_arrow).setOnClickListener {
            if (llLogin.visibility == View.VISIBLE) {
                llLogin.visibility = View.GONE
                flPhoneList.visibility = View.VISIBLE
            } else {
                llLogin.visibility = View.VISIBLE
                flPhoneList.visibility = View.GONE
            }
        }
        view.findViewById<View>(R.id.iv_arrow_list).setOnClickListener {
            if (llLogin.visibility == View.VISIBLE) {
                llLogin.visibility = View.GONE
                flPhoneList.visibility = View.VISIBLE
            } else {
                llLogin.visibility = View.VISIBLE
                flPhoneList.visibility = View.GONE
            }
        }
        view.findViewById<View>(R.id.fl_close).setOnClickListener {
            // Closing reports failure code 1002 to the login listener before the dialog goes away.
            AccountManager.getInstance().loginCallBackListener.onFailure(1002, "用户取消")
            dismiss()
        }
        view.findViewById<View>(R.id.iv_login).setOnClickListener {
            if (list.isEmpty()) {
                ToastUtils.showToast("已无历史登录账号，请登录其他账号")
                dismiss()
                AccountManager.getInstance().showOneLoginDialog(activity)
            } else {
                // The lambda runs only when the server answers status 1002.
                verifyToken(currentLoginBean) {
                    // The expired account is removed and the remaining accounts are saved under
                    // "player_list", so it is not offered again; the first remaining one is shown.
                    adapter.remove(currentLoginBean)
                    SharePreferencesCache.putString(
                        "player_list",
                        KtUtils.GSONA.toJson(adapter.list)
                    )
                    ToastUtils.showToast("账号已过期，请登录其他账号")
                    // This list is the adapter's list, so the removal above is already reflected
                    // here.
                    if (list.isEmpty()) {
                        dismiss()
                        AccountManager.getInstance().showOneLoginDialog(activity)
                    } else {
                        currentLoginBean = list[0]
                        tvPhone.text = currentLoginBean.mobile
                        tvPhoneList.text = currentLoginBean.mobile
                    }
                }
            }
        }

    }

    /**
     * Shows a progress dialog and then launches on the main dispatcher. The progress dialog is
     * dismissed before any branch runs, so each outcome starts with it closed.
     */
    private fun verifyToken(loginBean: LoginBean, tokenExpire: () -> Unit) {
        val dialog = GameProgressDialog(activity)
        dialog.show()
        GlobalScope.launch(Dispatchers.Main) {
            val response: WanResponse<LoginCheckBean>? = withContext(Dispatchers.IO) {
                // If no checkToken URL is configured, an empty string is passed as the URL.
                val result: WanResultResponse =
                    CanOkHttp().url(UrlConfig.getInstance().interfaceBean?.checkToken ?: "")
                        .addHeader("access-token", loginBean.access_token)
                        .get()
                        .doNet()
                toCheckResponse(result)
            }
            dialog.dismiss()
            // Status 0 with data reports success with a copy of loginBean whose first property
            // holds the returned refresh_token. Status 1002 hands control to tokenExpire, and 1018
            // opens LoginCancelUserHintDialog; the success and 1018 branches both close this
            // dialog.
            if (response != null && response.status == 0 && response.data != null) {
                AccountManager.getInstance().loginCallBackListener.onSuccess(
                    loginBean.copy(response.data!!.refresh_token)
                )
                dismiss()
            } else if (response != null && response.status == 1002) {
                tokenExpire()
            } else if (response != null && response.status == 1018) {
                LoginCancelUserHintDialog(
                    activity,
                    response.message,
                    loginBean.access_token
                ).show()
                dismiss()
            } else {
                // A null response or any other status keeps this dialog open. The server's message
                // is shown if there is one, otherwise a default text.
                ToastUtils.showToast(response?.message ?: "登录失败，请重试或登录其他账号")
            }
        }
    }

    // Turns the raw check-token result into a response; on a non-zero status the raw data is kept in "dataStr"
    private fun toCheckResponse(result: WanResultResponse): WanResponse<LoginCheckBean>? {
        try {
            val data = result.data
            if (data != null && data.isNotEmpty()) {
                val jsonObject = JSONObject(data)
                // A body with status 0 is parsed unchanged.
                if (jsonObject.optInt("status", -1) == 0) {
                    return parseResponse(data)
                }
                // For a non-zero status, the original "data" is copied as a string into "dataStr"
                // and "code" is set to the raw result status. Putting null then removes the "data"
                // key in org.json, so Gson never tries to read it as LoginCheckBean.
                runCatching { jsonObject.put("dataStr", jsonObject.optString("data", "")) }
                jsonObject.put("code", result.status)
                jsonObject.put("data", null)
                return parseResponse(jsonObject.toString())
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // This path is reached on an empty body or an exception. putting null removes "message",
        // so the parsed message is null, and the caller then falls back to its default toast text.
        val jsonObject = JSONObject()
        jsonObject.put("status", -1)
        jsonObject.put("code", result.status)
        jsonObject.put("message", null)
        return parseResponse(jsonObject.toString())
    }

    /**
     * Returns null for a blank string or when Gson fails; otherwise it returns the parsed
     * WanResponse<LoginCheckBean>.
     */
    private fun parseResponse(json: String): WanResponse<LoginCheckBean>? {
        return try {
            if (json.isBlank()) {
                null
            } else {
                val type: Type = object : TypeToken<WanResponse<LoginCheckBean>>() {}.type
                KtUtils.GSONA.fromJson(json, type)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Adapter over the dialog's list. Delete and select are reported through the two callbacks, so
     * the dialog can keep currentLoginBean and its views in step.
     */
    class PhoneAdapter(
        val activity: Context,
        val list: ArrayList<LoginBean>,
        val deleteCallBack: () -> Unit,
        val selectCallBack: (LoginBean) -> Unit
    ) :
        BaseAdapter() {
        override fun getCount(): Int {
            return list.size
        }

        override fun getItem(index: Int): Any {
            return list[index]
        }

        override fun getItemId(index: Int): Long {
            return index.toLong()
        }

        override fun getView(index: Int, convertView: View?, parent: ViewGroup?): View {
            // A new row is inflated on every call and convertView is not used.
            val view = LayoutInflater.from(activity).inflate(R.layout.item_phone, null)
            view.findViewById<TextView>(R.id.tv_item).text = list[index].mobile
            view.findViewById<View>(R.id.iv_item).setOnClickListener {
                // The row is removed by its position, the list is saved and the view is refreshed.
                // deleteCallBack runs last, so it sees the shortened list.
                list.removeAt(index)
                SharePreferencesCache.putString("player_list", KtUtils.GSONA.toJson(list))
                notifyDataSetChanged()
                deleteCallBack()
            }
            view.setOnClickListener {
                selectCallBack(list[index])
            }
            return view
        }

        /**
         * Removes the bean by equality without saving; the caller writes "player_list" itself.
         */
        fun remove(loginBean: LoginBean) {
            list.remove(loginBean)
            notifyDataSetChanged()
        }
    }
}
