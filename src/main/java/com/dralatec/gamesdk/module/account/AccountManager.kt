/*
 * Runs the official account flow. It picks a login dialog, sends login requests, caches the
 * logged-in account, and reports login, switch and logout results to the game. Those results reach
 * the game only through projectCallBackListener, wrapped in an AccountCallBackBean of event, code,
 * message and bean. Login state lives in BaseCache (token, id and flag) and in SharedPreferences
 * (token and a JSON player_list, newest first), and each token write here goes to both.
 * switchAccount sets isSwitchAccount, which decides the event that a later login success reports.
 */
package com.dralatec.gamesdk.module.account

import android.app.Activity

import androidx.appcompat.app.AlertDialog

import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_base.config.TypeConfig
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.net.CanOkHttp
import com.dralatec.gamesdk.common.utils_base.net.doNet
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_base.utils.toJsonModel
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache
import com.dralatec.gamesdk.common.utils_business.config.ShareType
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.dralatec.gamesdk.common.utils_ui.activity.WebOActivity
import com.dralatec.gamesdk.common.utils_ui.dialog.BaseGameDialog
import com.dralatec.gamesdk.invoke.plugin.AlipayPluginApi
import com.dralatec.gamesdk.invoke.plugin.OnePluginApi
import com.dralatec.gamesdk.invoke.plugin.QQPluginApi
import com.dralatec.gamesdk.invoke.plugin.SinaPluginApi
import com.dralatec.gamesdk.invoke.plugin.TapPluginApi
import com.dralatec.gamesdk.invoke.plugin.WechatPluginApi
import com.dralatec.gamesdk.module.account.bean.AccountCallBackBean
import com.dralatec.gamesdk.module.account.dialog.LoginHistoryDialog
import com.dralatec.gamesdk.module.account.dialog.LoginTapDialog

import java.lang.reflect.Type

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * 官方账号管理：登录、切换、登出、用户中心、分享
 */
class AccountManager internal constructor() {

    companion object {
        private val singleton by lazy(AccountManagerInstanceInitializer)

        @JvmStatic
        fun getInstance(): AccountManager = singleton
    }

    /**
     * While true, a login success is reported as a switch (101) instead of a login (100).
     */
    var isSwitchAccount = false

    /**
     * Every report, failures included, reaches the game through this listener's onSuccess, so the
     * game must read event and code from the AccountCallBackBean. While this listener is null,
     * reports are dropped.
     */
    var projectCallBackListener: CallBackListener<Any>? = null

    /**
     * Dialogs such as LoginPwdDialog end a login here. Success reports code 1000. Failure reports
     * the given code as a LOGIN event, even while a switch is under way.
     */
    val loginCallBackListener: CallBackListener<LoginBean> = object : CallBackListener<LoginBean> {
        override fun onSuccess(t: LoginBean?) {
            // A null bean is not cached, but it is still reported as a success.
            t?.let { setLoginSuccess(it) }
            callBackToProject(
                if (isSwitchAccount) TypeConfig.SWITCHACCOUNT else TypeConfig.LOGIN,
                1000,
                t,
                TypeConfig.MSG_LOGIN_SUCCESS
            )
        }

        override fun onFailure(code: Int, msg: String) {
            callBackToProject(TypeConfig.LOGIN, code, null, msg)
        }
    }

    // 缓存登录信息，账号放到 player_list 首位
    private fun setLoginSuccess(loginBean: LoginBean) {
        // The token goes to both BaseCache and SharedPreferences, while the player id and login
        // flag go to BaseCache only.
        BaseCache.instance.put("player_token", loginBean.access_token)
        SharePreferencesCache.putString("player_token", loginBean.access_token)
        BaseCache.instance.put("player_id", loginBean.plat_uid)
        BaseCache.instance.put("is_login", true)
        // When toJsonModel returns null, a new empty list is started.
        val list = SharePreferencesCache.getString("player_list")
            .toJsonModel<ArrayList<LoginBean?>>(SetLoginSuccessLoginBeanListToken().type) ?: arrayListOf()
        // Example: a saved list [B, A, null] and a login by A give [A, B]. The nulls and the old A
        // entry are removed before A is put first, so each plat_uid appears once, newest first.
        list.removeAll { it == null || it.plat_uid == loginBean.plat_uid }
        list.add(0, loginBean)
        SharePreferencesCache.putString("player_list", KtUtils.GSONA.toJson(list))
    }

    fun callBackToProject(event: Int, code: Int, bean: LoginBean?, msg: String) {
        projectCallBackListener?.onSuccess(AccountCallBackBean(event, code, msg, bean))
    }

    fun getLoginState(): Boolean {
        // The flag alone is not enough, because a non-empty token is also required.
        return BaseCache.instance.isLogin() && getUserToken().isNotEmpty()
    }

    fun getUserToken(): String {
        return BaseCache.instance.getUserToken()
    }

    fun getLoginInfoByUid(uid: String): LoginBean? {
        // Returns the first saved entry with this uid, or null when the list is absent or holds no
        // match. setLoginSuccess keeps uids unique in the list.
        return SharePreferencesCache.getString("player_list")
            .toJsonModel<ArrayList<LoginBean?>>(GetLoginInfoByUidLoginBeanListToken().type)
            ?.firstOrNull { it?.plat_uid == uid }
    }

    /**
     * The account list stays, so the history dialog still offers it.
     */
    fun clearLoginInfo() {
        // Values are overwritten with empty strings and false rather than removed.
        BaseCache.instance.put("player_token", "")
        BaseCache.instance.put("player_id", "")
        BaseCache.instance.put("is_login", false)
        SharePreferencesCache.putString("player_token", "")
    }

    suspend fun loginApi(
        loginType: Int,
        code: String? = null,
        account: String? = null,
        password: String? = null,
        mobile: String? = null,
        token: String? = null,
        accessToken: String? = null,
        account_id: String? = null,
        authCode: String? = null,
        avatar: String? = null,
        kId: String? = null,
        macKey: String? = null,
        memo: String? = null,
        oauth_second_token: String? = null,
        open_id: String? = null,
        openkey: String? = null,
        session: String? = null,
        third_channel_type: String? = null,
        uid: String? = null
    ): WanResponse<LoginBean>? {
        val request = CanOkHttp()
            .url(UrlConfig.getInstance().interfaceBean?.login ?: "")
            .add("login_type", loginType.toString())
        // Only the arguments given are sent.
        mapOf(
            "code" to code, "account" to account, "password" to password, "mobile" to mobile,
            "token" to token, "access_token" to accessToken, "account_id" to account_id,
            "auth_code" to authCode, "avatar" to avatar, "kid" to kId, "mac_key" to macKey,
            "memo" to memo, "oauth_second_token" to oauth_second_token, "open_id" to open_id,
            "openkey" to openkey, "session" to session, "third_channel_type" to third_channel_type,
            "uid" to uid
        ).forEach { (key, value) ->
            if (value != null) {
                // Only null is skipped, so an empty string is still sent as a field.
                request.add(key, value)
            }
        }
        // post and doNet run before the try, so only the parsing below falls back to the status -1
        // response.
        val response = request.post().doNet()
        try {
            val data = response.data
            if (!data.isNullOrEmpty()) {
                val jsonObject = JSONObject(data)
                // A missing status reads as -1, so only an explicit 0 counts as success, and in
                // that case the body is parsed as it came.
                if (jsonObject.optInt("status", -1) == 0) {
                    return parseLoginResponse(data, LoginApiResultTypeToken1().type)
                }
                // 非成功状态：原 data 转存到 dataStr（1018 时即该账号的 token）
                runCatching { jsonObject.put("dataStr", jsonObject.optString("data", "")) }
                // code carries the network response's status. org.json removes a key that is put
                // with null, so data is absent from the JSON. The parse into LoginBean is
                // therefore not fed the failure payload, whose text survives in dataStr.
                jsonObject.put("code", response.status)
                jsonObject.put("data", null)
                return parseLoginResponse(jsonObject.toString(), LoginApiResultTypeToken2().type)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // Reached for an empty body or a parse error. The result has status -1 with the network
        // status as code, and the null put removes message, so callers still get a response to
        // test.
        val jsonObject = JSONObject()
        jsonObject.put("status", -1)
        jsonObject.put("code", response.status)
        jsonObject.put("message", null)
        return parseLoginResponse(jsonObject.toString(), LoginApiResultTypeToken3().type)
    }

    private fun parseLoginResponse(json: String, type: Type): WanResponse<LoginBean>? {
        return try {
            // A blank string or a Gson failure gives null, and the error is printed.
            if (json.isBlank()) {
                null
            } else {
                KtUtils.GSONA.fromJson<WanResponse<LoginBean>>(json, type)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 登录入口：有历史账号时显示历史账号，否则 taptap 渠道显示 tap 登录，其它显示一键登录
     */
    fun showLoginView(activity: Activity) {
        // filterNotNull drops null entries, so a saved list that holds only nulls counts as empty.
        val list = SharePreferencesCache.getString("player_list")
            .toJsonModel<ArrayList<LoginBean?>>(ShowLoginViewLoginBeanListToken().type)
            ?.filterNotNull()
        if (!list.isNullOrEmpty()) {
            LoginHistoryDialog(activity, ArrayList(list)).show()
        } else if ("taptap" == BaseCache.instance.getChannelId()) {
            LoginTapDialog(activity).show()
        } else {
            showOneLoginDialog(activity)
        }
    }

    fun showOneLoginDialog(activity: Activity) {
        // The flag passed is false only on the taptap channel.
        OnePluginApi.instance.login(
            activity,
            "taptap" != BaseCache.instance.getChannelId(),
            OneLoginCallback(activity, this)
        )
    }

    fun aliLogin(activity: Activity, dialog: BaseGameDialog? = null) {
        AlipayPluginApi.instance.login(
            activity,
            mapOf("app_id" to (UrlConfig.getInstance().configBean?.ali_app_id ?: "")),
            AliLoginCallBackListener(activity, dialog, this)
        )
    }

    /**
     * A Tap token cached by the plugin logs in directly; without one the Tap login page opens.
     */
    fun tapLogin(activity: Activity?, dialog: BaseGameDialog? = null) {
        // A null activity returns without calling any listener.
        if (activity == null) return
        // If getToken succeeds, the flow goes straight to tapLoginFlow with true. If it fails, the
        // flow falls back to the plugin's login, whose success calls tapLoginFlow with false. Both
        // paths run on the main thread.
        TapPluginApi.instance.getToken(activity, object : CallBackListener<Any?> {
            override fun onSuccess(t: Any?) {
                GlobalScope.launch(Dispatchers.Main) {
                    // The plugin result is cast to a map without a type check.
                    tapLoginFlow(activity, dialog, true, t as Map<String, *>)
                }
            }

            override fun onFailure(code: Int, msg: String) {
                TapPluginApi.instance.login(activity, object : CallBackListener<Any?> {
                    override fun onSuccess(t: Any?) {
                        GlobalScope.launch(Dispatchers.Main) {
                            tapLoginFlow(activity, dialog, false, t as Map<String, *>)
                        }
                    }

                    override fun onFailure(code: Int, msg: String) {
                        // Only a toast is shown, so neither loginCallBackListener nor the game's
                        // listener hears of this failure.
                        ToastUtils.showToast(msg)
                    }
                })
            }
        })
    }

    fun share(
        activity: Activity,
        shareType: String,
        url: String,
        image: String,
        title: String,
        content: String,
        callback: CallBackListener<Any>
    ) {
        val map = mapOf<String, Any?>(
            "shareType" to shareType,
            "url" to url,
            "image" to image,
            "title" to title,
            "content" to content
        )
        // onSuccess takes T? either way, so the game's listener serves the plugins as it is.
        @Suppress("UNCHECKED_CAST")
        val listener = callback as CallBackListener<Any?>
        // shareType is matched against ShareType constant names, so for example "WXTIMELINE" goes
        // to WeChat. Any other text fails at once with 1001, and no plugin is called.
        when (shareType) {
            ShareType.QQ.name, ShareType.QZONE.name -> QQPluginApi.instance.share(activity, map, listener)
            ShareType.SINA.name -> SinaPluginApi.instance.share(activity, map, listener)
            ShareType.WX.name, ShareType.WXTIMELINE.name -> WechatPluginApi.instance.share(activity, map, listener)
            else -> callback.onFailure(1001, TypeConfig.MSG_SHARE_FAIL)
        }
    }

    /**
     * 用户中心：页面跳转 gamesdk://logoff 为注销，gamesdk://<token> 为新的 token
     */
    fun userCenter(activity: Activity) {
        // The callback goes into WebOActivity's shared field before the page opens, so each
        // userCenter call replaces the one stored before it.
        WebOActivity.updateUserInfo = object : CallBackListener<String> {
            override fun onSuccess(t: String?) {
                // "logoff" runs finishUserLogout on the main thread. Any other non-null text
                // becomes the token in both stores. Null and onFailure change nothing.
                if ("logoff" == t) {
                    GlobalScope.launch(Dispatchers.Main) {
                        finishUserLogout()
                    }
                } else if (t != null) {
                    BaseCache.instance.put("player_token", t)
                    SharePreferencesCache.putString("player_token", t)
                }
            }

            override fun onFailure(code: Int, msg: String) {
            }
        }
        WebOActivity.startActivity(activity, UrlConfig.getInstance().configBean?.user_center_url ?: "")
    }

    fun exit(activity: Activity, onCancel: () -> Unit, onSure: () -> Unit) {
        // Because setCancelable is false, back and outside taps do not close the dialog. Only the
        // two buttons close it, and each runs its own lambda.
        AlertDialog.Builder(activity)
            .setCancelable(false)
            .setMessage("确定退出游戏吗？")
            .setPositiveButton("退出") { _, _ -> onSure() }
            .setNegativeButton("取消") { _, _ -> onCancel() }
            .show()
    }

    fun switchAccount(activity: Activity) {
        // The flag is set before finishSwitchAccount starts, so the next login success is reported
        // as a switch.
        isSwitchAccount = true
        GlobalScope.launch(Dispatchers.Main) {
            finishSwitchAccount()
        }
    }

    fun logout(activity: Activity) {
        // When not logged in, the game gets a LOGOUT event with code 1001, and no state changes.
        if (!getLoginState()) {
            callBackToProject(TypeConfig.LOGOUT, 1001, null, TypeConfig.MSG_NOT_LOGIN)
            return
        }
        // The Tap session is logged out only when BaseCache marked the login as a Tap one.
        if (BaseCache.isTapTapLogin) {
            TapPluginApi.instance.logout()
            BaseCache.isTapTapLogin = false
        }
        // State is cleared before the report, so the token is already empty when the game's
        // listener runs.
        clearLoginInfo()
        callBackToProject(TypeConfig.LOGOUT, 1000, null, TypeConfig.MSG_LOGOUT_SUCCESS)
    }
}
