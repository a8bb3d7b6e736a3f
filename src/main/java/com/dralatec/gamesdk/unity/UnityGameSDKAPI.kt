/*
 * Connects a Unity game to the SDKAPI singleton. Unity calls the public methods with string
 * arguments, and answers go back as strings through UnityPlayer.UnitySendMessage to the GameObject
 * named by gameObjectName, on the method whose name is passed in or stored in a callback-name
 * field. Every entry point except getVersion and sendMessage takes UnityPlayer.currentActivity and
 * posts its work to that activity's UI thread, so it returns to Unity before the SDK runs.
 * Booleans and numbers are sent as their toString text, while events are wrapped in EventBean or
 * EventAccountBean and turned into JSON by KtUtils.GSONA. Listeners read the callback-name fields
 * only when the SDK answers, so the names set at that moment decide where each event goes.
 */
package com.dralatec.gamesdk.unity

import android.app.Activity
import com.dralatec.gamesdk.api.SDKAPI
import com.dralatec.gamesdk.api.listener.AccountCallBackListener
import com.dralatec.gamesdk.api.listener.ExitCallBackListener
import com.dralatec.gamesdk.api.listener.InitCallBackListener
import com.dralatec.gamesdk.api.listener.PrivacyCallBackListener
import com.dralatec.gamesdk.api.listener.PurchaseCallBackListener
import com.dralatec.gamesdk.common.utils_base.bean.GameRoleParams
import com.dralatec.gamesdk.common.utils_base.bean.PayParams
import com.dralatec.gamesdk.common.utils_base.config.EventCode
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_base.utils.LogUtils
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.dralatec.gamesdk.module.account.bean.AccountCallBackBean
import com.unity3d.player.UnityPlayer
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

/**
 * One shared instance holds the routing state: gameObjectName picks the Unity object for every
 * reply, and each unity*CallbackName field names the Unity method for one event channel (init,
 * account, exit, privacy, pay, share). All of them start empty and can be reassigned at any time.
 */
@Suppress("UNUSED")
class UnityGameSDKAPI {
    /**
     * The lazy block runs under a lock, so concurrent first calls from the Unity and Android
     * threads still create only one instance.
     */
    companion object {
        @JvmStatic
        val instance: UnityGameSDKAPI by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UnityGameSDKAPI() }
    }

    //GameObject的名字
    var gameObjectName = ""
    //初始化回调主通道的方法名
    var unityInitCallbackName = ""

    //用户中心回调主通道的方法名
    var unityAccountCallbackName = ""

    //退出回调主通道的方法名
    var unityExitCallbackName = ""

    //隐私协议回调主通道的方法名
    var unityPrivacyCallbackName = ""

    //支付回调主通道的方法名
    var unityPayCallbackName = ""

    //分享回调主通道的方法名
    var unityShareCallbackName = ""

    //退出游戏
    fun exitProcess() {
        // The activity is read once, before posting, so the runOnUiThread target and the Activity
        // handed to the SDK are the same object even if Unity's current activity changes before
        // the block runs.
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread { SDKAPI.instance.exitProcess(activity) }
    }

    //用户反馈
    fun feedBack() {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread { SDKAPI.instance.feedBack(activity) }
    }

    //获取渠道id
    fun getChannelId(unityCallbackName: String) {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            // The channel id is read on the UI thread and sent at once to the caller-supplied
            // method name.
            sendMessage(unityCallbackName, SDKAPI.instance.getChannelId(activity))
        }
    }

    //获取设备信息
    fun getDeviceInfo(unityCallbackName: String) {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            // The device info arrives through a callback and is serialized by GSONA. It is sent
            // straight through UnitySendMessage rather than sendMessage, so no log line is written
            // for it.
            SDKAPI.instance.getDeviceInfo(activity) {
                UnityPlayer.UnitySendMessage(
                    gameObjectName, unityCallbackName, KtUtils.GSONA.toJson(it)
                )
            }
        }
    }

    //获取用户反馈未读数
    fun getFeedBackUnReadNum(unityCallbackName: String) {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            // The unread count arrives through a callback and is sent as text, so 3 becomes "3".
            SDKAPI.instance.getFeedBackUnReadNum { sendMessage(unityCallbackName, it.toString()) }
        }
    }

    //获取登陆令牌
    fun getUserToken(unityCallbackName: String) {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            sendMessage(unityCallbackName, SDKAPI.instance.getUserToken())
        }
    }

    //获取sdk版本号
    fun getVersion(unityCallbackName: String) {
        // Unlike the other entry points, this runs on the calling thread, with no post to the UI
        // thread and no logging. The version reaches Unity before the method returns.
        UnityPlayer.UnitySendMessage(
            gameObjectName, unityCallbackName, SDKAPI.instance.getVersion()
        )
    }

    //初始化sdk
    fun init(
        gameId: String,
        gameKey: String,
    ) {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            //初始化回调
            SDKAPI.instance.init(activity, gameId, gameKey,
                object : AccountCallBackListener {
                    // A null account still becomes an EventLoginBean with both fields "", so Unity
                    // always receives an account object. A null msg is passed on as is.
                    override fun onAccountEventCallBack(resultInfo: AccountCallBackBean) {
                        sendMessage(
                            unityAccountCallbackName, KtUtils.GSONA.toJson(
                                EventAccountBean(
                                    event = resultInfo.event,
                                    msg = resultInfo.msg,
                                    account = EventLoginBean(
                                        access_token = resultInfo.account?.access_token ?: "",
                                        plat_uid = resultInfo.account?.plat_uid ?: ""
                                    )
                                )
                            )
                        )
                    }
                },
                object : InitCallBackListener {
                    // errCode is dropped. Unity gets only INIT_FAILURE and the message, with a
                    // fixed text when msg is null.
                    override fun onFailure(errCode: Int, msg: String?) {
                        sendMessage(
                            unityInitCallbackName,
                            KtUtils.GSONA.toJson(
                                EventBean(
                                    event = EventCode.INIT_FAILURE, msg = msg ?: "初始化失败"
                                )
                            )
                        )
                    }

                    override fun onSuccess() {
                        sendMessage(
                            unityInitCallbackName,
                            KtUtils.GSONA.toJson(EventBean(event = EventCode.INIT_SUCCESS, msg = "初始化成功"))
                        )
                    }

                })
        }
    }

    //是否登陆
    fun isLogin(unityCallbackName: String) {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            // The Boolean is sent as "true" or "false".
            sendMessage(
                unityCallbackName, SDKAPI.instance.isLogin().toString()
            )
        }
    }

    //是否官包
    fun isOfficial(unityCallbackName: String) {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            sendMessage(
                unityCallbackName, SDKAPI.instance.isOfficial().toString()
            )
        }
    }

    //是否支持切换账号
    fun isSupportSwitchAccount(unityCallbackName: String) {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            // Unlike isLogin and isOfficial, this query needs the activity.
            sendMessage(
                unityCallbackName, SDKAPI.instance.isSupportSwitchAccount(activity).toString()
            )
        }
    }

    //登陆
    fun login() {
        val activity = UnityPlayer.currentActivity
        // This call sends nothing to Unity itself. The listener passed to SDKAPI.init is this
        // class's one route for account events.
        activity.runOnUiThread { SDKAPI.instance.login(activity) }
    }

    //登出
    fun logout() {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread { SDKAPI.instance.logout(activity) }
    }

    //支付
    fun pay(
        productId: String,
        productName: String,
        productDesc: String,
        price: String,
        roleId: String,
        orderId: String,
        gameMoney: String,
        envType: String,
        productIndex: String
    ) {
        // pay is pay2 with quantity "1" and empty role name, role level, server id and server
        // name.
        pay2(
            productId,
            productName,
            productDesc,
            price,
            roleId,
            orderId,
            gameMoney,
            envType,
            productIndex,
            "1",
            "",
            "",
            "",
            ""
        )
    }

    //支付（含数量、角色和区服信息）
    fun pay2(
        productId: String,
        productName: String,
        productDesc: String,
        price: String,
        roleId: String,
        orderId: String,
        gameMoney: String,
        envType: String,
        productIndex: String,
        productNum: String,
        roleName: String,
        roleLevel: String,
        serverID: String,
        serverName: String
    ) {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            //价格格式化
            val parsedPrice = price.toDoubleOrNull()
            // Validation runs in a fixed order: price, productId, productName, orderId. The first
            // failing check shows a toast, sends one PAY_FAILURE event and returns, so SDKAPI.pay
            // is not called and later problems go unreported. For the price, "abc" and "0.005"
            // fail, while "0.01" and "6" pass.
            if (parsedPrice == null || parsedPrice < 0.01) {
                ToastUtils.showToast("金额不能低于1分钱")
                sendMessage(
                    unityPayCallbackName,
                    KtUtils.GSONA.toJson(EventBean(event = EventCode.PAY_FAILURE, msg = "金额不能低于1分钱"))
                )
                return@runOnUiThread
            }
            //productId为空提示
            if (productId.isEmpty()) {
                ToastUtils.showToast("产品ID不能为空")
                sendMessage(
                    unityPayCallbackName,
                    KtUtils.GSONA.toJson(EventBean(event = EventCode.PAY_FAILURE, msg = "产品ID不能为空"))
                )
                return@runOnUiThread
            }
            //productName为空提示
            if (productName.isEmpty()) {
                ToastUtils.showToast("商品名不能为空")
                sendMessage(
                    unityPayCallbackName,
                    KtUtils.GSONA.toJson(EventBean(event = EventCode.PAY_FAILURE, msg = "商品名不能为空"))
                )
                return@runOnUiThread
            }
            //orderId为空提示
            if (orderId.isEmpty()) {
                ToastUtils.showToast("订单号不能为空")
                sendMessage(
                    unityPayCallbackName,
                    KtUtils.GSONA.toJson(EventBean(event = EventCode.PAY_FAILURE, msg = "订单号不能为空"))
                )
                return@runOnUiThread
            }
            val payParams = PayParams()
            // An envType that is not an integer, such as "" or "1.0", becomes 0.
            payParams.envType = envType.toIntOrNull() ?: 0
            payParams.productId = productId.ifEmpty { "1" }
            payParams.productName = productName
            payParams.productDesc = productDesc
            // An empty description falls back to the product name: productDesc "" with productName
            // "Gems" sends "Gems".
            if (payParams.productDesc.isEmpty()) {
                payParams.productDesc = productName
            }
            // The parsed Double is stored, not the original text, so "6.00" goes to the SDK as
            // 6.0.
            payParams.price = parsedPrice
            payParams.orderId = orderId
            payParams.roleId = roleId
            payParams.gameMoney = gameMoney
            payParams.productIndex = productIndex
            // A quantity below 1, or one that doesn't parse, becomes 1: "0", "-3" and "abc" all
            // give 1, and "5" stays 5.
            payParams.num = productNum.toIntOrNull()?.coerceAtLeast(1) ?: 1
            payParams.roleName = roleName
            payParams.roleLevel = roleLevel
            payParams.serverId = serverID
            payParams.serverName = serverName
            // Each of the four purchase outcomes maps to one event code on unityPayCallbackName.
            // Only onFailure forwards the SDK's message, and its errCode is dropped.
            SDKAPI.instance.pay(activity, payParams, object : PurchaseCallBackListener {
                override fun onCancel() {
                    sendMessage(
                        unityPayCallbackName, KtUtils.GSONA.toJson(EventBean(event = EventCode.PAY_CANCEL, msg = "用户取消"))
                    )
                }

                override fun onComplete() {
                    sendMessage(
                        unityPayCallbackName,
                        KtUtils.GSONA.toJson(EventBean(event = EventCode.PAY_COMPLETE, msg = "支付完成"))
                    )
                }

                override fun onFailure(errCode: Int, msg: String?) {
                    sendMessage(
                        unityPayCallbackName,
                        KtUtils.GSONA.toJson(EventBean(event = EventCode.PAY_FAILURE, msg = msg ?: "支付失败"))
                    )
                }

                override fun onSuccess() {
                    sendMessage(
                        unityPayCallbackName,
                        KtUtils.GSONA.toJson(EventBean(event = EventCode.PAY_SUCCESS, msg = "支付成功"))
                    )
                }

            })
        }
    }

    //发送角色信息
    fun reportData(
        eventType: String,
        roleId: String,
        roleName: String,
        roleLevel: String,
        roleType: String,
        roleCreateTime: String,
        roleVipLevel: String,
        rolePartyName: String,
        roleMoney: String,
        rolePower: String,
        serverId: String,
        serverName: String,
        chapter: String
    ) {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            val gameRoleParams = GameRoleParams()
            // eventType "abc" or "" becomes 0. All other role fields pass through as unchanged
            // strings.
            gameRoleParams.eventType = eventType.toIntOrNull() ?: 0
            gameRoleParams.roleId = roleId
            gameRoleParams.roleName = roleName
            gameRoleParams.roleLevel = roleLevel
            gameRoleParams.roleType = roleType
            gameRoleParams.roleCreateTime = roleCreateTime
            gameRoleParams.roleVipLevel = roleVipLevel
            gameRoleParams.rolePartyName = rolePartyName
            gameRoleParams.roleMoney = roleMoney
            gameRoleParams.rolePower = rolePower
            gameRoleParams.serverId = serverId
            gameRoleParams.serverName = serverName
            gameRoleParams.chapter = chapter
            // Reporting role data sends no reply to Unity.
            SDKAPI.instance.reportData(activity, gameRoleParams)
        }
    }

    //设置调试模式
    fun setDebug(isDebug: Boolean) {
        UnityPlayer.currentActivity.runOnUiThread {
            // Posting keeps this call in order with other calls already queued on the UI thread.
            SDKAPI.instance.setDebug(isDebug)
        }
    }

    //保存yyb区服id，无法解析时为1
    fun setYybZoneId(zoneId: String) {
        UnityPlayer.currentActivity.runOnUiThread {
            // The value is stored under "yyb_zoneId": "12" is saved as 12, while "" or "a" is
            // saved as 1.
            SharePreferencesCache.putInt("yyb_zoneId", zoneId.toIntOrNull() ?: 1)
        }
    }

    //分享
    fun share(shareType: String, url: String, image: String, title: String, content: String) {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            SDKAPI.instance.share(
                activity, shareType, url, image, title, content,
                object : CallBackListener<Any> {
                    override fun onFailure(code: Int, msg: String) {
                        // Only failure code 1002 is reported as SHARE_CANCEL, and every other code
                        // becomes SHARE_FAILURE. In both cases the SDK's msg is replaced by a
                        // fixed text.
                        if (code == 1002) {
                            sendMessage(
                                unityShareCallbackName,
                                KtUtils.GSONA.toJson(EventBean(event = EventCode.SHARE_CANCEL, msg = "分享取消"))
                            )
                        } else {
                            sendMessage(
                                unityShareCallbackName,
                                KtUtils.GSONA.toJson(EventBean(event = EventCode.SHARE_FAILURE, msg = "分享失败"))
                            )
                        }
                    }

                    // The success payload t is ignored, and Unity gets only SHARE_SUCCESS.
                    override fun onSuccess(t: Any?) {
                        sendMessage(
                            unityShareCallbackName,
                            KtUtils.GSONA.toJson(EventBean(event = EventCode.SHARE_SUCCESS, msg = "分享成功"))
                        )
                    }

                })
        }
    }

    /**
     * This is the common way back to Unity. It logs the target method and payload with LogUtils.d,
     * then sends to gameObjectName, where Unity calls the method named callbackName with json as
     * its single string argument.
     */
    fun sendMessage(callbackName: String, json: String) {
        LogUtils.d("sendMessage-callbackName: $callbackName json:$json")
        UnityPlayer.UnitySendMessage(gameObjectName, callbackName, json)
    }

    //显示隐私协议
    fun showPrivacyDialog() {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            // Only onAgree is overridden, so Unity gets a PRIVACY_AGREE event and nothing for any
            // other result of the dialog.
            SDKAPI.instance.showPrivacyDialog(
                activity,
                object : PrivacyCallBackListener {
                    override fun onAgree() {
                        sendMessage(
                            unityPrivacyCallbackName,
                            KtUtils.GSONA.toJson(EventBean(event = EventCode.PRIVACY_AGREE, msg = "同意协议"))
                        )
                    }
                }
            )
        }
    }

    //显示隐私协议（支持更新地址）
    fun showPrivacyDialogPolicy(userAgreement: String, privacyPolicy: String) {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            // Same flow as showPrivacyDialog, but the two agreement addresses are handed to the
            // SDK unchanged.
            SDKAPI.instance.showPrivacyDialog(
                activity, userAgreement, privacyPolicy,
                object : PrivacyCallBackListener {
                    override fun onAgree() {
                        sendMessage(
                            unityPrivacyCallbackName,
                            KtUtils.GSONA.toJson(EventBean(event = EventCode.PRIVACY_AGREE, msg = "同意协议"))
                        )
                    }
                })
        }
    }

    //切换账号
    fun switchAccount() {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            SDKAPI.instance.switchAccount(activity)
        }
    }

    //更新app
    fun updateApp(url: String) {
        val activity = UnityPlayer.currentActivity
        // The url is passed on unchecked, and no result is sent to Unity.
        activity.runOnUiThread { SDKAPI.instance.updateApp(activity, url) }
    }


    //进入账号中心
    fun userCenter() {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread { SDKAPI.instance.userCenter(activity) }
    }

    //用户反馈
    fun feedBack(accountId: String) {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            // This overload differs from feedBack() only in forwarding accountId to the SDK.
            SDKAPI.instance.feedBack(activity, accountId)
        }
    }

    //退出游戏
    fun exit() {
        val activity = UnityPlayer.currentActivity
        activity.runOnUiThread {
            // Each of the three exit outcomes sends its own event code on unityExitCallbackName,
            // so Unity learns whether an exit dialog existed and, if so, whether the user
            // confirmed it.
            SDKAPI.instance.exitApp(activity, object : ExitCallBackListener {
                override fun onExitDialogCancel() {
                    sendMessage(
                        unityExitCallbackName,
                        KtUtils.GSONA.toJson(
                            EventBean(
                                event = EventCode.EXIT_DIALOG_CANCEL,
                                msg = "存在自定义退出弹窗但取消退出"
                            )
                        )
                    )
                }

                override fun onExitDialogSuccess() {
                    sendMessage(
                        unityExitCallbackName,
                        KtUtils.GSONA.toJson(
                            EventBean(
                                event = EventCode.EXIT_DIALOG_SUCCESS,
                                msg = "存在自定义退出弹窗并成功退出"
                            )
                        )
                    )
                }

                // This event is sent when the SDK reports that it has no exit dialog of its own.
                override fun onNotExitDialog() {
                    sendMessage(
                        unityExitCallbackName,
                        KtUtils.GSONA.toJson(EventBean(event = EventCode.EXIT_NO_DIALOG, msg = "不存在自定义退出弹窗"))
                    )
                }
            })
        }
    }

    //账号中心回调信息类
    data class EventAccountBean constructor(
        var event: Int = 0,
        var msg: String? = "",
        var account: EventLoginBean? = null
    )

    //登陆信息
    data class EventLoginBean constructor(val access_token: String = "", val plat_uid: String = "")

    //回调信息格式
    data class EventBean constructor(
        val event: Int = -1,
        val msg: String = ""
    )
}
