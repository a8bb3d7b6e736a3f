/*
 * Bridges the game's channel interface to QuickSDK: a one-time setup registers QuickSDK notifiers,
 * and these report results to whichever listener login, pay or exit last stored. A purchase first
 * creates an order on the game server, off the main thread, and only then opens QuickSDK payment
 * with role details cached by reportData. Start and resume events that arrive before
 * initialization are held in a flag and replayed after Sdk init. Other lifecycle events are
 * forwarded directly, and every notifier reads the listener fields when it fires, not when it was
 * registered.
 */
package com.dralatec.gamesdk.channel.quick

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.google.gson.reflect.TypeToken
import com.dralatec.gamesdk.common.utils_base.bean.DeviceInfo
import com.dralatec.gamesdk.common.utils_base.bean.GameRoleParams
import com.dralatec.gamesdk.common.utils_base.bean.PayParams
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_base.config.TypeConfig
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.net.CanOkHttp
import com.dralatec.gamesdk.common.utils_base.net.doNet
import com.dralatec.gamesdk.common.utils_base.parse.channel.Channel
import com.dralatec.gamesdk.common.utils_base.utils.ContextUtils
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_base.utils.LogUtils
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.config.LoginType
import com.dralatec.gamesdk.common.utils_business.config.PayType
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.dralatec.gamesdk.common.utils_ui.dialog.GameProgressDialog
import com.quicksdk.Extend
import com.quicksdk.Payment
import com.quicksdk.QuickSDK
import com.quicksdk.Sdk
import com.quicksdk.User
import com.quicksdk.entity.GameRoleInfo
import com.quicksdk.entity.OrderInfo
import com.quicksdk.entity.UserInfo
import com.quicksdk.notifier.ExitNotifier
import com.quicksdk.notifier.InitNotifier
import com.quicksdk.notifier.LoginNotifier
import com.quicksdk.notifier.LogoutNotifier
import com.quicksdk.notifier.PayNotifier
import com.quicksdk.notifier.SwitchAccountNotifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

class ChannelSDK : Channel() {
    private val TAG = this.javaClass.simpleName

    // 是否是切换账号登录的标识
    private var isSwitchAccount = false

    /**
     * 是否需要调用生命周期标识
     * SDK 初始化前收到 onStart/onResume 时置位，初始化之后补调
     */
    @Volatile
    private var needCallLifecycle = false

    /**
     * Each listener field is overwritten by the matching public call, and the notifiers registered
     * in sdkInit read it at callback time, so a result always goes to the most recent caller; a
     * null field drops the result.
     */
    private var initCallBackListener: CallBackListener<HashMap<String, Any?>>? = null
    private var authCallBackListener: CallBackListener<HashMap<String, Any?>>? = null
    private var payCallBackListener: CallBackListener<HashMap<String, Any?>>? = null
    private var exitCallBackListener: CallBackListener<HashMap<String, Any?>>? = null

    /**
     * Holds 0 until sdkInit first runs and 1 from then on; lifecycle methods use it to decide
     * between calling Sdk now and deferring.
     */
    private val atomicInitReady = AtomicInteger(0)

    companion object {
        private const val PRODUCT_KEY = "YOUR_PRODUCT_KEY"
        private const val PRODUCT_CODE = "YOUR_PRODUCT_CODE"
    }

    /**
     * Only logs; QuickSDK setup waits for init, which has an Activity.
     */
    override fun initChannel(context: Context) {
        LogUtils.d(TAG, this.javaClass.simpleName + " has init")
    }

    override fun init(context: Activity, initCallBackListener: CallBackListener<HashMap<String, Any?>>) {
        LogUtils.d(TAG, this.javaClass.simpleName + " init")
        // The listener is stored before the guarded sdkInit, so a repeated init call replaces the
        // listener that the already-registered init notifier will report to.
        this.initCallBackListener = initCallBackListener
        sdkInit(context)
    }

    private fun sdkInit(activity: Activity) {
        // compareAndSet lets only the first call through; later calls return without registering
        // notifiers or calling Sdk init a second time.
        if (!atomicInitReady.compareAndSet(0, 1)) {
            return
        }
        QuickSDK.getInstance().setInitNotifier(object : InitNotifier {
            override fun onSuccess() {
                Log.i(TAG, "quick init success")
                initOnSuccess(initCallBackListener)
            }

            override fun onFailed(msg: String?, trace: String?) {
                Log.i(TAG, "quick init failure")
                initOnFail(msg ?: "", initCallBackListener)
            }
        })

        QuickSDK.getInstance().setLoginNotifier(object : LoginNotifier {
            override fun onSuccess(user: UserInfo?) {
                // Each login outcome clears the flag that login sets, so the next login call is
                // allowed again.
                isShowLoginDialog = false
                Log.i(TAG, "login success ${user?.uid}")

                // The "channel" extras value is used when present and non-empty; a null or empty
                // value falls back to Extend's channelType.
                val channelType = Extend.getInstance().getExtrasConfig("channel")?.takeIf { it.isNotEmpty() }
                    ?: Extend.getInstance().channelType
                val paramsMap = hashMapOf<String, Any?>(
                    "PARAMS_OAUTH_TYPE" to TypeConfig.LOGIN,
                    "PARAMS_OAUTH_LOGIN_TYPE" to LoginType.QUICK.type,
                    "PARAMS_OAUTH_UID" to (user?.uid ?: ""),
                    "PARAMS_OAUTH_URL" to (user?.token ?: ""),
                    "PARAMS_CHANNEL_TYPE" to channelType,
                )
                // A missing user gives empty strings for uid and token, not nulls.
                authCallBackListener?.onSuccess(paramsMap)
            }

            override fun onCancel() {
                isShowLoginDialog = false
                Log.i(TAG, "login cancel")
                loginOnCancel("login cancel", authCallBackListener)
            }

            override fun onFailed(msg: String?, trace: String?) {
                isShowLoginDialog = false
                Log.i(TAG, "login failure $msg $trace")
                loginOnFail(msg ?: "", authCallBackListener)
            }
        })

        QuickSDK.getInstance().setSwitchAccountNotifier(object : SwitchAccountNotifier {
            override fun onSuccess(user: UserInfo?) {
                // QuickSDK switch-account results go to the login listener, because
                // authCallBackListener is the only auth listener field that login sets.
                switchAccountOnSuccess(authCallBackListener)
            }

            override fun onCancel() {
                switchAccountOnFail("switch account cancel", authCallBackListener)
            }

            override fun onFailed(msg: String?, trace: String?) {
                switchAccountOnFail(msg ?: "", authCallBackListener)
            }

        })

        QuickSDK.getInstance().setLogoutNotifier(object : LogoutNotifier {
            override fun onSuccess() {
                logoutOnSuccess(authCallBackListener)
            }

            override fun onFailed(msg: String?, trace: String?) {
                logoutOnFail(msg ?: "", authCallBackListener)
            }
        })

        QuickSDK.getInstance().setExitNotifier(object : ExitNotifier {
            override fun onSuccess() {
                // Exit failures are reported with code 1001, the same code used for pay failures
                // below.
                exitCallBackListener?.onSuccess(null)
            }

            override fun onFailed(msg: String?, trace: String?) {
                exitCallBackListener?.onFailure(1001, msg ?: "")
            }
        })

        QuickSDK.getInstance().setPayNotifier(object : PayNotifier {
            override fun onSuccess(sdkOrderID: String?, cpOrderID: String?, extraParams: String?) {
                payCallBackListener?.onSuccess(null)
            }

            override fun onCancel(cpOrderID: String?) {
                // Cancel is reported as 1002, separate from 1001 for real failures, so callers can
                // tell a user cancel from an error.
                payCallBackListener?.onFailure(1002, "pay cancel")
            }

            override fun onFailed(cpOrderID: String?, msg: String?, trace: String?) {
                payCallBackListener?.onFailure(1001, msg ?: "")
            }
        })

        // Every notifier is registered before this call, so no init, login or pay callback can
        // arrive with no handler.
        Sdk.getInstance().init(activity, PRODUCT_CODE, PRODUCT_KEY)

        // Replays both start and resume once, in that order, even if only one of them arrived
        // before init; clearing the flag first stops a second replay.
        if (needCallLifecycle) {
            needCallLifecycle = false
            Sdk.getInstance().onStart(activity)
            Sdk.getInstance().onResume(activity)
        }

    }

    /**
     * Set by login and cleared only by a login notifier callback; while it is true, further login
     * calls return at once.
     */
    private var isShowLoginDialog = false

    override fun login(context: Activity, loginCallBackListener: CallBackListener<HashMap<String, Any?>>) {
        if (isShowLoginDialog) {
            return
        }
        isSwitchAccount = false
        isShowLoginDialog = true
        authCallBackListener = loginCallBackListener
        User.getInstance().login(context)
    }

    override fun switchAccount(context: Activity, changeAccountCallBackListener: CallBackListener<HashMap<String, Any?>>) {
        // Does not open QuickSDK UI; it reports switch-account success to the stored login
        // listener rather than the listener passed in.
        switchAccountOnSuccess(authCallBackListener)
    }

    override fun logout(context: Activity, logoutCallBackListener: CallBackListener<HashMap<String, Any?>>) {
        // The listener is told of logout success before QuickSDK logout runs, and the
        // LogoutNotifier can later report again to the same listener.
        logoutOnSuccess(authCallBackListener)
        User.getInstance().logout(context)
    }

    override fun pay(context: Activity, params: PayParams, payCallBackListener: CallBackListener<HashMap<String, Any?>>) {
        isSwitchAccount = false

        this.payCallBackListener = payCallBackListener

        val price = params.price
        val orderId = params.orderId
        val productId = params.productId
        val productName = params.productName
        val productDesc = params.productDesc
        val roleId = params.roleId
        // Rejects anything under one fen, such as 0.005, before any dialog or network call; the
        // failure goes to the listener with code 1001.
        if (price < 0.01) {
            val msg = "金额不能低于1分钱"
            ToastUtils.showToast(msg)
            this.payCallBackListener?.onFailure(1001, msg)
            return
        }

        val dialog = GameProgressDialog(context)
        dialog.show()
        // The server request runs on IO, and the result is handled back on Main, where the dialog
        // is dismissed and QuickSDK payment is opened.
        GlobalScope.launch(Dispatchers.Main) {
            val response: WanResponse<PayBean>? = withContext(Dispatchers.IO) {
                // The server amount is in whole fen: 6.0 yuan gives 600 and 19.99 gives 1999.
                val amount = Math.round(price * 100).toInt()
                val backUrl = ""
                val pay_type = PayType.QUICK.type
                val package_name = context.packageName
                val product_id = productId
                val product_name = productName
                val product_desc = productDesc
                val cp_account_id = roleId
                val cp_order_id = orderId
                val game_money = 1
                val number = params.num
                val envType = params.envType
                val product_index = params.productIndex
                val riskControlInfo = ""

                // product_desc falls back to product_name when empty, so the server never receives
                // a blank description.
                val call = CanOkHttp()
                    .url(UrlConfig.getInstance().interfaceBean?.user_charge ?: "")
                    .addHeader("access-token", BaseCache.instance.getUserToken())
                    .add("client-channel", BaseCache.instance.getChannelId() ?: "")
                    .add("client-version", "2.0.0")
                    .add("amount", amount.toString())
                    .add("backurl", backUrl)
                    .add("pay_type", pay_type.toString())
                    .add("package_name", package_name)
                    .add("product_id", product_id)
                    .add("product_name", product_name)
                    .add("product_desc", product_desc.ifEmpty { product_name })
                    .add("device_platform", "android")
                    .add("cp_account_id", cp_account_id)
                    .add("cp_order_id", cp_order_id)
                    .add("game_money", game_money.toString())
                    .add("number", number.toString())
                    .add("env_type", envType.toString())
                    .add("product_index", product_index)
                    .add("riskControlInfo", riskControlInfo)
                    .post().doNet()

                // The body is mapped to a WanResponse in three ways: status 0 parses it as is;
                // another status keeps the server message, moves data into dataStr and stores the
                // HTTP status as code; an empty or unparseable body gets a synthetic status -1.
                val data = call.data
                try {
                    if (!data.isNullOrEmpty()) {
                        val jsonObject = JSONObject(data)
                        // A body with no status field counts as -1 and takes the error branch.
                        val status = jsonObject.optInt("status", -1)
                        if (status == 0) {
                            try {
                                if (data.isNullOrBlank()) return@withContext null
                                val type = object : TypeToken<WanResponse<PayBean>>() {}.type
                                return@withContext KtUtils.GSONA.fromJson<WanResponse<PayBean>>(data, type)
                            } catch (th: Throwable) {
                                th.printStackTrace()
                                return@withContext null
                            }
                        } else {
                            runCatching {
                                val errorData = jsonObject.optString("data", "")
                                // runCatching keeps the server's error payload as a string even
                                // when data is missing or not a string, and a problem here does
                                // not abandon the error response.
                                jsonObject.put("dataStr", errorData)
                            }
                            jsonObject.put("code", call.status)
                            // org.json's put with a null value removes the key, so Gson sees no
                            // data; this stops an error payload of a different shape from failing
                            // PayBean parsing.
                            jsonObject.put("data", null)
                            val json = jsonObject.toString()
                            try {
                                if (json.isNullOrBlank()) return@withContext null
                                val type = object : TypeToken<WanResponse<PayBean>>() {}.type
                                return@withContext KtUtils.GSONA.fromJson<WanResponse<PayBean>>(json, type)
                            } catch (th: Throwable) {
                                th.printStackTrace()
                                return@withContext null
                            }
                        }
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
                // 无数据或解析异常时，构造失败响应
                val rootObject = JSONObject()
                rootObject.put("status", -1)
                rootObject.put("code", call.status)
                // This put removes "message", so the resulting response has a null message and the
                // caller shows the default order-creation error text.
                rootObject.put("message", null)
                val json = rootObject.toString()
                try {
                    if (json.isNullOrBlank()) return@withContext null
                    val type = object : TypeToken<WanResponse<PayBean>>() {}.type
                    KtUtils.GSONA.fromJson<WanResponse<PayBean>>(json, type)
                } catch (th: Throwable) {
                    th.printStackTrace()
                    null
                }
            }
            dialog.dismiss()
            // QuickSDK payment opens only for status 0 with a non-empty server orderId; a status-0
            // response with no data or an empty id goes to the failure branch.
            if (response != null && response.status != null && response.status == 0 && response.data != null && response.data!!.orderId.isNotEmpty()) {
                val cpOrderId: String = response.data!!.orderId

                // 传入游戏拿到的角色信息
                val gameRoleInfo = GameRoleInfo()
                // 游戏当前角色的角色ID
                gameRoleInfo.gameRoleID = roleId
                // 游戏当前角色名称
                gameRoleInfo.gameRoleName = params.roleName
                // 当前角色的游戏等级
                gameRoleInfo.gameUserLevel = params.roleLevel
                // 当前游戏服务器名称
                gameRoleInfo.serverName = params.serverName
                // 当前游戏服务器ID
                gameRoleInfo.serverID = params.serverId
                // 当前角色的VIP等级
                gameRoleInfo.vipLevel = cachedRoleData.vipLevel

                gameRoleInfo.roleCreateTime = cachedRoleData.roleCreateTime

                // 当前角色所属帮派名称
                gameRoleInfo.partyName = cachedRoleData.partyName

                /**
                 * 此为订单信息
                 */
                val orderInfo = OrderInfo()
                // 返回的自己服务器订单
                orderInfo.cpOrderID = cpOrderId
                // 此为游戏内商品的ID
                orderInfo.goodsID = productId
                // 此为游戏商品名称
                orderInfo.goodsName = productName
                // 此为商品描述
                orderInfo.goodsDesc = productDesc
                // 此为购买数量
                orderInfo.count = params.num
                // Total for the order: with num 2 and price 6.0 it is 12.0 yuan; price below is
                // set to the same total.
                orderInfo.amount = params.num * price
                // 此为价格
                orderInfo.price = price * params.num // 单位：元

                // 额外参数，传入订单号
                orderInfo.extrasParams = cpOrderId

                Payment.getInstance().pay(context, orderInfo, gameRoleInfo)
            } else {
                // Uses the server message kept by the error branch; the synthetic -1 response or a
                // null response falls back to the default text.
                val msg = response?.message ?: "创建订单失败"
                ToastUtils.showToast(msg)
                payCallBackListener.onFailure(1001, msg)
            }
        }
    }

    override fun exit(context: Activity, exitCallBackListener: CallBackListener<HashMap<String, Any?>>) {
        isSwitchAccount = false
        this.exitCallBackListener = exitCallBackListener
        // The result comes back through ExitNotifier to the listener stored above.
        Sdk.getInstance().exit(context)
    }

    /**
     * Holds the role fields that pay needs but PayParams does not carry; reportData replaces it as
     * a whole on each accepted event.
     */
    data class CachedRoleData(
        val roleCreateTime: String = "",
        val vipLevel: String = "",
        val partyName: String = "",
    )

    private var cachedRoleData: CachedRoleData = CachedRoleData()

    override fun reportData(context: Activity, gameRoleParams: GameRoleParams) {
        /**
         * Events other than 0 to 3 are ignored and leave the cached role data unchanged.
         */
        val eventTypes = listOf(0, 1, 2, 3)
        if (!eventTypes.contains(gameRoleParams.eventType)) {
            return
        }

        // 传入游戏拿到的角色信息
        val gameRoleInfo = GameRoleInfo()

        // 游戏当前角色的角色ID
        gameRoleInfo.gameRoleID = gameRoleParams.roleId
        // 游戏当前角色的性别
        gameRoleInfo.gameRoleGender = "男"
        // 游戏当前角色的战力
        gameRoleInfo.gameRolePower = gameRoleParams.rolePower
        // 当前角色所属帮派名称，无帮派用"无"表示
        gameRoleInfo.partyName = gameRoleParams.rolePartyName.ifEmpty { "无" }
        // 游戏当前角色所属帮派ID
        gameRoleInfo.partyId = gameRoleParams.rolePartyName
        // 游戏当前角色名称
        gameRoleInfo.gameRoleName = gameRoleParams.roleName
        // 游戏角色职业ID
        gameRoleInfo.professionId = gameRoleParams.roleType
        // 游戏角色职业名称
        gameRoleInfo.profession = gameRoleParams.roleType
        // 当前角色的游戏等级
        gameRoleInfo.gameUserLevel = gameRoleParams.roleLevel
        // 当前角色的VIP等级
        gameRoleInfo.vipLevel = gameRoleParams.roleVipLevel.ifEmpty { "0" }
        // 角色在帮派中的名称
        gameRoleInfo.partyRoleName = gameRoleParams.roleName
        // 游戏当前角色的游戏币余额
        gameRoleInfo.gameBalance = gameRoleParams.roleMoney
        // （角色创建的时间戳）
        gameRoleInfo.roleCreateTime = gameRoleParams.roleCreateTime
        // 游戏当前角色的游戏好友列表
        gameRoleInfo.friendlist = "无"
        // 当前游戏服务器ID
        gameRoleInfo.serverID = gameRoleParams.serverId
        // 当前游戏服务器名称
        gameRoleInfo.serverName = gameRoleParams.serverName
        // 角色在帮派中的ID
        gameRoleInfo.partyRoleId = gameRoleParams.roleId
        /**
         * The cache is refreshed for all four accepted events, including 3, which sends nothing to
         * QuickSDK.
         */
        cachedRoleData = CachedRoleData(
            roleCreateTime = gameRoleInfo.roleCreateTime,
            vipLevel = gameRoleInfo.vipLevel,
            partyName = gameRoleInfo.partyName
        )

        /**
         * Only event 1 passes true to setGameRoleInfo; events 0 and 2 pass false, and event 3 only
         * updates the cache.
         */
        if (gameRoleParams.eventType == 1) {
            User.getInstance().setGameRoleInfo(context, gameRoleInfo, true)
        } else if (gameRoleParams.eventType == 0 || gameRoleParams.eventType == 2) {
            User.getInstance().setGameRoleInfo(context, gameRoleInfo, false)
        }
    }

    override fun getDeviceInfo(activity: Activity, callBack: (deviceInfo: DeviceInfo) -> Unit) {
        // If QuickSDK's device id lookup throws, the callback still runs once, with the Android id
        // and an empty device id.
        try {
            //获取设备标识符
            val deviceId = Extend.getInstance().getDeviceID(activity)
            val android_id = ContextUtils.getAndroidId()
            val deviceInfo = DeviceInfo(android_id, deviceId)
            callBack.invoke(deviceInfo)
        } catch (th: Throwable) {
            val android_id = ContextUtils.getAndroidId()
            val deviceInfo = DeviceInfo(android_id, "")
            callBack.invoke(deviceInfo)
        }
    }

    override val channelID: String
        get() = "boran"

    override val isOfficial: Boolean
        get() = true

    /**
     * Only switch account and logout are reported as supported; every other function type returns
     * false.
     */
    override fun isSupport(funcType: Int): Boolean {
        when (funcType) {
            TypeConfig.FUNC_SWITCHACCOUNT, TypeConfig.FUNC_LOGOUT -> return true
        }
        return false
    }

    override fun onCreate(context: Activity, savedInstanceState: Bundle?) {
        super.onCreate(context, savedInstanceState)
        Log.i(TAG, "quick onCreate ${context.javaClass.simpleName}")
        Sdk.getInstance().onCreate(context)
    }

    override fun onStart(context: Activity) {
        super.onStart(context)
        Log.i(TAG, "quick onStart ${context.javaClass.simpleName}")
        // Before sdkInit has started, the call is not dropped; it sets the flag that sdkInit
        // replays after Sdk init.
        if (atomicInitReady.get() == 1) {
            Sdk.getInstance().onStart(context)
        } else {
            needCallLifecycle = true
        }

    }

    override fun onResume(context: Activity) {
        super.onResume(context)
        Log.i(TAG, "quick onResume ${context.javaClass.simpleName}")
        if (atomicInitReady.get() == 1) {
            Sdk.getInstance().onResume(context)
        } else {
            needCallLifecycle = true
        }

    }

    /**
     * Unlike start and resume, pause, stop, destroy and restart are passed to Sdk with no check on
     * init state.
     */
    override fun onPause(context: Activity) {
        super.onPause(context)
        Sdk.getInstance().onPause(context)
    }

    override fun onStop(context: Activity) {
        super.onStop(context)
        Sdk.getInstance().onStop(context)
    }

    override fun onDestroy(context: Activity) {
        super.onDestroy(context)
        Sdk.getInstance().onDestroy(context)
    }

    override fun onRestart(context: Activity) {
        super.onRestart(context)
        Sdk.getInstance().onRestart(context)
    }

    override fun onNewIntent(context: Activity, intent: Intent) {
        super.onNewIntent(context, intent)
        Sdk.getInstance().onNewIntent(intent)
    }

    override fun onActivityResult(context: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(context, requestCode, resultCode, data)
        Sdk.getInstance().onActivityResult(context, requestCode, resultCode, data)
    }

    /**
     * Only the base class handles permission results; nothing is passed to QuickSDK.
     */
    override fun onRequestPermissionsResult(context: Activity, requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        super.onRequestPermissionsResult(context, requestCode, permissions, grantResults)
    }
}
