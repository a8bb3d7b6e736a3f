/*
 * Singleton facade that a game calls for setup, lifecycle forwarding, account, payment, privacy,
 * sharing, feedback and exit flows; most methods check their input and then delegate to a Project
 * loaded from ProjectManager. The project field stays null until onCreate or init runs preInit, so
 * before that the delegating calls do nothing and those that return a value give false or an empty
 * string. Account events travel from the project into sdkAccountCallBackListener, are mapped to
 * EventCode values and reach the AccountCallBackListener the game registered in init. Project
 * results arrive as numeric codes: 1000 marks success in the account handlers, and 1002 marks
 * cancellation for login, switching, payment and exit.
 */
package com.dralatec.gamesdk.api

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.dralatec.gamesdk.api.listener.AccountCallBackListener
import com.dralatec.gamesdk.api.listener.ExitCallBackListener
import com.dralatec.gamesdk.api.listener.InitCallBackListener
import com.dralatec.gamesdk.api.listener.PrivacyCallBackListener
import com.dralatec.gamesdk.api.listener.PurchaseCallBackListener
import com.dralatec.gamesdk.common.utils_base.bean.DeviceInfo
import com.dralatec.gamesdk.common.utils_base.bean.GameRoleParams
import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_base.bean.PayParams
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_base.config.EventCode
import com.dralatec.gamesdk.common.utils_base.config.TypeConfig
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.net.CanOkHttp
import com.dralatec.gamesdk.common.utils_base.net.doNet
import com.dralatec.gamesdk.common.utils_base.parse.project.Project
import com.dralatec.gamesdk.common.utils_base.parse.project.ProjectManager
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_base.utils.LogUtils
import com.dralatec.gamesdk.common.utils_base.utils.OpenUtils
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache
import com.dralatec.gamesdk.common.utils_business.config.KeyConfig
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.dralatec.gamesdk.common.utils_ui.activity.WebOActivity
import com.dralatec.gamesdk.common.utils_ui.dialog.PrivacyDialog
import com.dralatec.gamesdk.common.utils_ui.dialog.PrivacyDialogQuickSpecial
import com.dralatec.gamesdk.invoke.plugin.TapPluginApi
import com.dralatec.gamesdk.module.account.AccountManager
import com.dralatec.gamesdk.module.account.bean.AccountCallBackBean
import com.dralatec.gamesdk.module.init.InitManager
import com.cytalin.JNISecurity
import com.meituan.android.walle.WalleChannelReader
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.jvm.JvmStatic

class SDKAPI private constructor() {
    private val TAG = SDKAPI::class.java.simpleName

    /**
     * Reports the unread feedback count to callBack, giving 0 when the user is logged out, the
     * token is missing, the request fails or the response status is not 0. When a request is made,
     * the call and the parsing run on the IO dispatcher and callBack runs on the main thread; in
     * the logged-out case callBack is invoked synchronously on the caller's thread.
     */
    fun getFeedBackUnReadNum(callBack: (Int) -> Unit = {}) {
        if (isLogin() && getUserToken().isNotEmpty()) {
            GlobalScope.launch(Dispatchers.Main) {
                val response = withContext(Dispatchers.IO) {
                    // If interfaceBean is not loaded, the request goes to an empty URL; the user
                    // token travels in the access-token header.
                    val result = CanOkHttp().url(UrlConfig.getInstance().interfaceBean?.getreddotcount ?: "")
                        .addHeader("access-token", getUserToken())
                        .get()
                        .doNet()
                    // Parses with Gson into WanResponse<Int>, returning null for a blank string or
                    // any parse error, so no exception escapes to the caller.
                    fun parseResponse(json: String): WanResponse<Int>? {
                        return try {
                            if (json.isBlank()) {
                                null
                            } else {
                                val type = object : TypeToken<WanResponse<Int>>() {}.type
                                KtUtils.GSONA.fromJson<WanResponse<Int>>(json, type)
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            null
                        }
                    }

                    // A non-zero status keeps the raw data as "dataStr" and drops "data" before parsing
                    try {
                        val data = result.data
                        if (!data.isNullOrEmpty()) {
                            val jsonObject = JSONObject(data)
                            // Only a body whose status field is 0 is parsed unchanged; a missing
                            // status is read as -1 and takes the rewrite path.
                            if (jsonObject.optInt("status", -1) == 0) {
                                return@withContext parseResponse(data)
                            }
                            runCatching {
                                jsonObject.put("dataStr", jsonObject.optString("data", ""))
                            }
                            jsonObject.put("code", result.status)
                            // With org.json, putting null removes the key, so Gson leaves data
                            // null; code is overwritten with result.status. For example
                            // {"status":2,"data":"x"} becomes
                            // {"status":2,"dataStr":"x","code":result.status}, and callBack later
                            // receives 0.
                            jsonObject.put("data", null)
                            return@withContext parseResponse(jsonObject.toString())
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    // Empty or unreadable data: build a failed response
                    val jsonObject = JSONObject()
                    // A status of -1 makes the check below fall back to 0; putting a null message
                    // leaves that key out.
                    jsonObject.put("status", -1)
                    jsonObject.put("code", result.status)
                    jsonObject.put("message", null)
                    parseResponse(jsonObject.toString())
                }
                if (response?.status == 0) {
                    // A successful response with null data still yields 0.
                    callBack(response.data ?: 0)
                } else {
                    callBack(0)
                }
            }
        } else {
            callBack.invoke(0)
        }
    }

    /**
     * Set by init; while it is null, account events that reach accountCallBack are dropped.
     */
    private var mAccountCallBackListener: AccountCallBackListener? = null

    /**
     * Packs an event, code, message and account into AccountCallBackBean; this is the single route
     * by which account events reach the game listener.
     */
    private fun accountCallBack(event: Int, code: Int, msg: String, account: LoginBean?) {
        val data = AccountCallBackBean()
        data.event = event
        data.errorCode = code
        data.msg = msg
        data.account = account
        mAccountCallBackListener?.onAccountEventCallBack(data)
    }

    /**
     * Registered with the project in init, it turns the project's TypeConfig event types into the
     * public EventCode flow. Beans of any other type, unknown event values and onFailure calls are
     * ignored.
     */
    private val sdkAccountCallBackListener = object : CallBackListener<Any> {
        override fun onSuccess(bean: Any?) {
            if (bean is AccountCallBackBean) {
                val event = bean.event
                val code = bean.errorCode
                val account = bean.account
                val msg = bean.msg ?: ""
                when (event) {
                    TypeConfig.LOGIN -> loginEventCallBack(code, account, msg)
                    TypeConfig.SWITCHACCOUNT -> switchEventCallBack(code, account, msg)
                    TypeConfig.LOGOUT -> logoutEventCallBack(code, msg)
                    // A LOGOFF event is reported with code 1000 whatever code the project sent.
                    TypeConfig.LOGOFF -> accountCallBack(EventCode.USER_LOGOFF, 1000, msg, account)
                }
            }
        }

        override fun onFailure(errorCode: Int, msg: String) {
        }
    }

    /**
     * Maps login codes: 1000 forwards the account, 1002 is a cancel and any other code is a
     * failure; the account is passed on only for success. login also calls this directly for a
     * user who is already logged in.
     */
    private fun loginEventCallBack(code: Int, account: LoginBean?, msg: String) {
        when (code) {
            1000 -> {
                accountCallBack(EventCode.LOGIN_SUCCESS, code, msg, account)
            }

            1002 -> {
                accountCallBack(EventCode.LOGIN_CANCEL, code, msg, null)
            }

            else -> {
                accountCallBack(EventCode.LOGIN_FAILURE, code, msg, null)
            }
        }
    }

    /**
     * Only 1000 counts as success, and no account is forwarded in either case.
     */
    private fun logoutEventCallBack(code: Int, msg: String) {
        when (code) {
            1000 -> {
                accountCallBack(EventCode.LOGOUT_SUCCESS, code, msg, null)
            }

            else -> {
                accountCallBack(EventCode.LOGOUT_FAILURE, code, msg, null)
            }
        }
    }

    /**
     * Uses the same code mapping as loginEventCallBack, applied to account switches.
     */
    private fun switchEventCallBack(code: Int, account: LoginBean?, msg: String) {
        when (code) {
            1000 -> {
                accountCallBack(EventCode.SWITCH_ACCOUNT_SUCCESS, code, msg, account)
            }

            1002 -> {
                accountCallBack(EventCode.SWITCH_ACCOUNT_CANCEL, code, msg, null)
            }

            else -> {
                accountCallBack(EventCode.SWITCH_ACCOUNT_FAILURE, code, msg, null)
            }
        }
    }

    /**
     * Set by preInit and cached by getProject; while it is null, every project?. call is a no-op.
     */
    private var project: Project? = null


    /**
     * The compareAndSet lets only the first caller of onCreate or init through, so later calls
     * neither repeat JNISecurity.initInApplication nor reload the project; the guard is never
     * reset for this singleton.
     */
    private fun preInit(activity: Activity) {
        if (!atomicPreInitReady.compareAndSet(0, 1)) {
            return
        }
        JNISecurity.initInApplication(activity.applicationContext)
        runCatching {
            // Reads the "debug" value from the channel data of the installed package; only the
            // exact string "true" turns on debug logging, and runCatching swallows any read error.
            if ("true" == WalleChannelReader.get(activity.applicationContext, "debug").orEmpty()) {
                setDebug(true)
            }
        }
        project = getProject(activity)
    }

    /**
     * Runs initConfig on every call, then asks ProjectManager for the "project" entry only while
     * the cached field is null, so a null result is retried on the next call.
     */
    private fun getProject(activity: Activity): Project? {
        initConfig(activity)
        if (project == null) {
            project = ProjectManager.getInstance()?.getProject("project")
        }
        return project
    }

    private fun initConfig(activity: Activity) {
        InitManager.instance.initApplication(activity.application, activity.applicationContext)
    }

    fun exitProcess(activity: Activity) {
        KtUtils.exitProcess(activity)
    }

    fun isOfficial(): Boolean {
        return project?.isOfficial() ?: false
    }

    /**
     * Returns an empty string when no project is loaded; init caches this value under
     * KeyConfig.CHANNEL_ID.
     */
    fun getChannelId(activity: Activity): String {
        return project?.getChannelID(activity) ?: ""
    }

    /**
     * The project's result is posted to the main thread before it reaches callBack; if no project
     * is loaded, callBack is never invoked.
     */
    fun getDeviceInfo(activity: Activity, callBack: (DeviceInfo) -> Unit) {
        project?.getDeviceInfo(activity) {
            GlobalScope.launch(Dispatchers.Main) {
                callBack.invoke(it)
            }
        }
    }

    fun isLogin(): Boolean {
        return AccountManager.getInstance().getLoginState()
    }

    fun getUserToken(): String {
        return AccountManager.getInstance().getUserToken()
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        project?.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * preInit runs first so that the project exists when its onCreate is forwarded.
     */
    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        preInit(activity)
        project?.onCreate(activity, savedInstanceState)
    }

    fun onDestroy(activity: Activity) {
        project?.onDestroy(activity)
    }

    fun onNewIntent(activity: Activity, intent: Intent?) {
        project?.onNewIntent(activity, intent)
    }

    fun onPause(activity: Activity) {
        project?.onPause(activity)
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray?) {
        project?.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }

    fun onRestart(activity: Activity) {
        project?.onRestart(activity)
    }

    fun onResume(activity: Activity) {
        project?.onResume(activity)
    }

    fun onStart(activity: Activity) {
        project?.onStart(activity)
    }

    fun onStop(activity: Activity) {
        project?.onStop(activity)
    }

    /**
     * These account entry points call initConfig first and then delegate; without a project they
     * return false or do nothing.
     */
    fun isSupportSwitchAccount(activity: Activity): Boolean {
        initConfig(activity)
        return project?.isSupportSwitchAccount(activity) ?: false
    }

    fun switchAccount(activity: Activity) {
        initConfig(activity)
        project?.switchAccount(activity)
    }

    /**
     * True only for one fixed pair of channel ID and package name; that pair selects
     * PrivacyDialogQuickSpecial in showPrivacyDialog.
     */
    fun isQuickSpecial(activity: Activity): Boolean {
        val packageName = activity.applicationContext.packageName
        val channelID = project?.getChannelID(activity) ?: ""
        return channelID == "boran" && packageName == "com.sngx01.aijiu"
    }

    /**
     * 展示隐私协议弹窗
     */
    fun showPrivacyDialog(activity: Activity, callBackListener: PrivacyCallBackListener) {
        // Passes empty strings for both documents; if agreement is already recorded, those empty
        // strings are what gets stored.
        showPrivacyDialog(activity, "", "", callBackListener)
    }

    /**
     * 展示隐私协议弹窗
     */
    fun showPrivacyDialog(
        activity: Activity, userAgreement: String, privacyPolicy: String, callBackListener: PrivacyCallBackListener
    ) {
        // Once agreement is recorded, no dialog is shown: the passed addresses overwrite the
        // stored ones and onAgree fires synchronously.
        if (BaseCache.isPrivateDialogAgree) {
            SharePreferencesCache.putString("userAgreement", userAgreement)
            SharePreferencesCache.putString("privacyPolicy", privacyPolicy)
            callBackListener.onAgree()
            return
        }

        // Agreement is stored only inside onAgree, and the listener receives no call other than
        // onAgree.
        if (!isQuickSpecial(activity)) {
            val privacyDialog = PrivacyDialog(activity, userAgreement, privacyPolicy, onAgree = {
                SharePreferencesCache.putString("userAgreement", userAgreement)
                SharePreferencesCache.putString("privacyPolicy", privacyPolicy)
                BaseCache.isPrivateDialogAgree = true
                callBackListener.onAgree()
            })
            privacyDialog.show()
        } else {
            // This special case ignores the caller's documents; it both shows and stores a fixed
            // pair of addresses.
            PrivacyDialogQuickSpecial(activity, "https://sdk.example/contract?id=1", "https://sdk.example/contract?id=2", onAgree = {
                SharePreferencesCache.putString("userAgreement", "https://sdk.example/contract?id=1")
                SharePreferencesCache.putString("privacyPolicy", "https://sdk.example/contract?id=2")
                BaseCache.isPrivateDialogAgree = true
                callBackListener.onAgree()
            }).show()
        }

    }

    /**
     * An empty gameId or gameKey shows a toast and returns without calling either listener.
     * Otherwise preInit runs, the channel ID is cached for later lookups such as updateApp, and
     * the account listener is wired before project.init starts.
     */
    fun init(
        activity: Activity,
        gameId: String,
        gameKey: String,
        accountCallBackListener: AccountCallBackListener,
        initCallBackListener: InitCallBackListener,
    ) {
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameKey)) {
            ToastUtils.showToast("gameId 或 gameKey 不能为空")
            return
        }
        preInit(activity)
        LogUtils.d("读取渠道号：" + getChannelId(activity))
        BaseCache.instance.put(KeyConfig.CHANNEL_ID, getChannelId(activity))
        mAccountCallBackListener = accountCallBackListener
        project?.setAccountCallBackListener(sdkAccountCallBackListener)
        // The success payload is discarded; only success, or the error code and message, reaches
        // the game.
        project?.init(activity, gameId, gameKey, object : CallBackListener<Any> {
            override fun onSuccess(t: Any?) {
                initCallBackListener.onSuccess()
            }

            override fun onFailure(errorCode: Int, msg: String) {
                initCallBackListener.onFailure(errorCode, msg)
            }
        })
    }

    /**
     * Holds 0 until the first preInit changes it to 1, and it is never reset.
     */
    private val atomicPreInitReady = AtomicInteger(0)

    /**
     * A logged-in user with a token skips the project's login UI and gets an immediate
     * LOGIN_SUCCESS. The cached LoginBean for the stored user ID is copied with the current token;
     * if none is cached, a new LoginBean is built from the token, 1 and the user ID.
     */
    fun login(activity: Activity) {
        initConfig(activity)
        if (!isLogin() || getUserToken().isEmpty()) {
            project?.login(activity)
        } else {
            loginEventCallBack(
                1000, AccountManager.getInstance()
                    .getLoginInfoByUid(BaseCache.instance.getUserId())?.copy(access_token = getUserToken())
                    ?: LoginBean(getUserToken(), 1, BaseCache.instance.getUserId()), "登录成功"
            )
        }
    }

    fun logout(activity: Activity) {
        initConfig(activity)
        project?.logout(activity)
    }

    fun setDebug(isDebug: Boolean) {
        LogUtils.setDebugLogModel(isDebug)
    }

    /**
     * Prices below 0.01 and quantities of 0 or less are rejected with code 1001 and a toast,
     * before any project call.
     */
    fun pay(activity: Activity, params: PayParams, purchaseCallBackListener: PurchaseCallBackListener) {
        var price = params.price
        if (price < 0.01) {
            ToastUtils.showToast("金额不能低于1分钱")
            purchaseCallBackListener.onFailure(1001, "金额不能低于1分钱")
            return
        }
        if (params.num <= 0) {
            ToastUtils.showToast("数量不正确")
            purchaseCallBackListener.onFailure(1001, "数量不正确")
            return
        }
        // Truncates the decimal price to two decimals rather than rounding, e.g. 9.999 becomes 9.99
        // and 19.99 stays 19.99. The check above guarantees the result is at least 0.01.
        price = BigDecimal.valueOf(price).setScale(2, RoundingMode.DOWN).toDouble()
        params.price = price
        // Removes every % and & from the name and description, so "Gems & Gold 10%" becomes "Gems
        // Gold 10". params is modified in place, so the caller's object also sees the new price
        // and text.
        params.productName = params.productName.replace("%", "").replace("&", "")
        params.productDesc = params.productDesc.replace("%", "").replace("&", "")
        initConfig(activity)

        project?.pay(activity, params, object : CallBackListener<Any> {
            override fun onSuccess(t: Any?) {
                purchaseCallBackListener.onSuccess()
            }

            override fun onFailure(errorCode: Int, msg: String) {
                // 1002 maps to onCancel and 1004 to onComplete; every other code, including 1001,
                // reaches onFailure unchanged.
                when (errorCode) {
                    1002 -> {
                        purchaseCallBackListener.onCancel()
                    }

                    1004 -> {
                        purchaseCallBackListener.onComplete()
                    }

                    else -> {
                        purchaseCallBackListener.onFailure(errorCode, msg)
                    }
                }
            }
        })
    }

    fun updateApp(activity: Activity, url: String) {
        // Uses the channel ID that init cached. For this one channel, the plugin's update flow
        // runs first, and url is opened with OpenUtils.openWeb only if the plugin reports failure;
        // success does nothing further. Every other channel goes through OpenUtils.openChannel.
        if (BaseCache.instance.getChannelId() == "taptap") {
            TapPluginApi.instance.update(activity, object : CallBackListener<Any?> {
                override fun onSuccess(t: Any?) {
                }

                override fun onFailure(errorCode: Int, msg: String) {
                    OpenUtils.openWeb(activity, url)
                }
            })
        } else {
            OpenUtils.openChannel(activity, url)
        }
    }

    /**
     * Requires only the login state, not a token. The role and server fields are written to shared
     * preferences before the project receives them, so they are stored even when no project is
     * loaded.
     */
    fun reportData(activity: Activity, gameRoleParams: GameRoleParams) {
        if (!AccountManager.getInstance().getLoginState()) {
            ToastUtils.showToast("请先登录")
            return
        }
        SharePreferencesCache.putString("roleId", gameRoleParams.roleId)
        SharePreferencesCache.putString("roleName", gameRoleParams.roleName)
        SharePreferencesCache.putString("serverId", gameRoleParams.serverId)
        SharePreferencesCache.putString("serverName", gameRoleParams.serverName)
        LogUtils.d(TAG, KtUtils.GSONA.toJson(gameRoleParams))

        project?.reportData(activity, gameRoleParams)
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
        initConfig(activity)
        // initConfig runs before initState is checked; without a completed init, only a toast is
        // shown and callback receives nothing. Only shareType and image are required; url, title
        // and content may be empty.
        if (!InitManager.instance.initState) {
            ToastUtils.showToast("请先初始化")
            return
        }
        if (shareType.isEmpty()) {
            callback.onFailure(1001, "shareType不能为空")
            return
        }
        if (image.isEmpty()) {
            callback.onFailure(1001, "image不能为空")
            return
        }
        AccountManager.getInstance().share(activity, shareType, url, image, title, content, callback)
    }

    fun getVersion(): String {
        return "2.0.0"
    }

    /**
     * Stores accountId and then runs the regular feedback flow.
     */
    fun feedBack(activity: Activity, accountId: String) {
        initConfig(activity)
        SharePreferencesCache.putString("accountId", accountId)
        feedBack(activity)
    }

    fun feedBack(activity: Activity) {
        initConfig(activity)
        if (isLogin() && getUserToken().isNotEmpty()) {
            // Stores the channel ID and opens the customer service page from configBean; if that
            // config is not loaded, the page gets an empty address.
            SharePreferencesCache.putString("channel", getChannelId(activity))

            WebOActivity.startActivity(
                activity, UrlConfig.getInstance().configBean?.user_customer_url ?: ""
            )
        } else {
            ToastUtils.showToast("请先登录")
        }
    }

    /**
     * For non-official projects this does nothing, not even the login toast.
     */
    fun userCenter(activity: Activity) {
        initConfig(activity)
        if (isOfficial()) {
            if (isLogin() && getUserToken().isNotEmpty()) {
                AccountManager.getInstance().userCenter(activity)
            } else {
                ToastUtils.showToast("请先登录")
            }
        }

    }

    /**
     * Success notifies the game and then ends the process, and 1002 is a cancel. 1005 hands off to
     * AccountManager.exit, whose first lambda is the cancel path and whose second is the confirm
     * path that also ends the process. Any other code calls onNotExitDialog.
     */
    fun exitApp(activity: Activity, exitCallBackListener: ExitCallBackListener) {
        initConfig(activity)
        project?.exit(activity, object : CallBackListener<HashMap<String, Any>> {
            override fun onSuccess(t: HashMap<String, Any>?) {
                exitCallBackListener.onExitDialogSuccess()
                exitProcess(activity)
            }

            override fun onFailure(errorCode: Int, msg: String) {
                when (errorCode) {
                    1002 -> {
                        exitCallBackListener.onExitDialogCancel()
                    }

                    1005 -> {
                        AccountManager.getInstance().exit(activity, {
                            exitCallBackListener.onExitDialogCancel()
                        }, {
                            exitCallBackListener.onExitDialogSuccess()
                            exitProcess(activity)
                        })
                    }

                    else -> {
                        exitCallBackListener.onNotExitDialog()
                    }
                }
            }
        })
    }

    companion object {
        @JvmStatic
        val instance: SDKAPI by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { SDKAPI() }
    }
}
