/*
 * Routes each SDK call either to the loaded channel or, when there is none, to the SDK's own
 * managers, and turns channel listener results into the account, pay and exit callbacks the game
 * sees. init runs InitManager first and, for a channel build, runs the channel's own init only
 * after that succeeds. A channel's login, switch and logout results all pass through one listener,
 * which tells them apart by PARAMS_OAUTH_TYPE or failure code. Lifecycle calls are passed to the
 * channel and do nothing for an official build.
 */
package com.dralatec.gamesdk.common.utils_base.parse.project

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dralatec.gamesdk.common.utils_base.bean.DeviceInfo
import com.dralatec.gamesdk.common.utils_base.bean.GameRoleParams
import com.dralatec.gamesdk.common.utils_base.bean.PayParams
import com.dralatec.gamesdk.common.utils_base.config.TypeConfig
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.parse.channel.Channel
import com.dralatec.gamesdk.common.utils_base.utils.ContextUtils
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.module.account.AccountManager
import com.dralatec.gamesdk.module.account.runChannelLogin
import com.dralatec.gamesdk.module.init.InitManager
import com.dralatec.gamesdk.module.purchase.PurchaseManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * With a channel every call goes to it; without one this is the official SDK.
 */
class Project(private val channel: Channel?) {

    fun setAccountCallBackListener(callBackListener: CallBackListener<Any>) {
        AccountManager.getInstance().projectCallBackListener = callBackListener
    }

    fun init(activity: Activity, gameId: String, gameKey: String, callBackListener: CallBackListener<Any>) {
        InitManager.instance.init(activity, gameId, gameKey, isChannel = channel != null, object : CallBackListener<Any> {
            override fun onSuccess(t: Any?) {
                // A channel reports its init once, so a later init that finds init done succeeds at once.
                if (channel == null || InitManager.instance.initState) {
                    initSuccess(callBackListener)
                    return
                }
                channel.init(activity, object : CallBackListener<HashMap<String, Any?>> {
                    override fun onSuccess(t: HashMap<String, Any?>?) {
                        initSuccess(callBackListener)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        callBackListener.onFailure(code, msg)
                    }
                })
            }

            override fun onFailure(code: Int, msg: String) {
                callBackListener.onFailure(code, msg)
            }
        })
    }

    private fun initSuccess(callBackListener: CallBackListener<Any>) {
        // Set before the game hears of success, so a callback that calls init again finds init
        // done.
        InitManager.instance.initState = true
        callBackListener.onSuccess(null)
    }

    /**
     * Channel switch and logout results may arrive on the login listener, so events are told apart
     * by PARAMS_OAUTH_TYPE and the failure code.
     */
    private fun channelAccountListener(activity: Activity) = object : CallBackListener<HashMap<String, Any?>> {
        override fun onSuccess(t: HashMap<String, Any?>?) {
            // A null map is dropped without any callback, and so is a map whose PARAMS_OAUTH_TYPE
            // matches none of the three types.
            val map = t ?: return
            val accountManager = AccountManager.getInstance()
            when (map["PARAMS_OAUTH_TYPE"]) {
                // The channel login runs in a coroutine on the main thread, whatever thread the
                // channel called back on.
                TypeConfig.LOGIN -> GlobalScope.launch(Dispatchers.Main) {
                    accountManager.runChannelLogin(map, activity)
                }

                TypeConfig.SWITCHACCOUNT -> {
                    // clearLoginInfo runs before the game is told, so the callback comes after it.
                    accountManager.clearLoginInfo()
                    accountManager.callBackToProject(TypeConfig.SWITCHACCOUNT, 1000, null, TypeConfig.MSG_SWITCHACCOUNT)
                }

                TypeConfig.LOGOUT -> {
                    accountManager.clearLoginInfo()
                    accountManager.callBackToProject(TypeConfig.LOGOUT, 1000, null, TypeConfig.MSG_LOGOUT_SUCCESS)
                }
            }
        }

        override fun onFailure(code: Int, msg: String) {
            when (code) {
                // Switch and logout failures go back under their own type with code 1001; every
                // other code, such as a channel's 1001 or 1002, is reported as a login result
                // carrying that code.
                TypeConfig.SWITCHACCOUNT, TypeConfig.LOGOUT -> AccountManager.getInstance().callBackToProject(code, 1001, null, msg)
                else -> AccountManager.getInstance().callBackToProject(TypeConfig.LOGIN, code, null, msg)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> forward(callBackListener: CallBackListener<T>) = object : CallBackListener<HashMap<String, Any?>> {
        override fun onSuccess(t: HashMap<String, Any?>?) {
            callBackListener.onSuccess(t as T?)
        }

        override fun onFailure(code: Int, msg: String) {
            callBackListener.onFailure(code, msg)
        }
    }

    fun login(activity: Activity) {
        if (channel != null) {
            // A new listener is built for every call, holding the activity used for a later
            // channel login.
            channel.login(activity, channelAccountListener(activity))
        } else {
            AccountManager.getInstance().showLoginView(activity)
        }
    }

    fun switchAccount(activity: Activity) {
        if (channel != null) {
            channel.switchAccount(activity, channelAccountListener(activity))
        } else {
            AccountManager.getInstance().switchAccount(activity)
        }
    }

    fun logout(activity: Activity) {
        if (channel != null) {
            channel.logout(activity, channelAccountListener(activity))
        } else {
            AccountManager.getInstance().logout(activity)
        }
    }

    fun pay(activity: Activity, params: PayParams, callBackListener: CallBackListener<Any>) {
        if (channel != null) {
            channel.pay(activity, params, forward(callBackListener))
        } else {
            PurchaseManager.instance.showPayView(activity, params, callBackListener)
        }
    }

    /**
     * Without a channel, 1005 asks SDKAPI for AccountManager's exit dialog.
     */
    fun exit(activity: Activity, callBackListener: CallBackListener<HashMap<String, Any>>) {
        if (channel != null) {
            channel.exit(activity, forward(callBackListener))
        } else {
            callBackListener.onFailure(1005, TypeConfig.MSG_NOT_EXIT_DIALOG)
        }
    }

    fun reportData(activity: Activity, gameRoleParams: GameRoleParams) {
        // Without a channel, nothing is reported here.
        channel?.reportData(activity, gameRoleParams)
    }

    fun getDeviceInfo(activity: Activity, callBack: (DeviceInfo) -> Unit) {
        if (channel != null) {
            channel.getDeviceInfo(activity, callBack)
        } else {
            // The official device info carries only the Android id, with an empty second field.
            callBack(DeviceInfo(ContextUtils.getAndroidId(), ""))
        }
    }

    /**
     * A channel's id wins; without a channel, the SDK tag id from BaseCache is used. The activity
     * is not used.
     */
    fun getChannelID(activity: Activity): String = channel?.channelID ?: BaseCache.instance.getSdkTagId()

    /**
     * An official build counts as official; a channel build answers with its own flag.
     */
    fun isOfficial(): Boolean = channel?.isOfficial ?: true

    // The official SDK supports switching accounts.
    fun isSupportSwitchAccount(activity: Activity): Boolean = channel?.isSupport(TypeConfig.FUNC_SWITCHACCOUNT) ?: true

    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        channel?.onCreate(activity, savedInstanceState)
    }

    fun onStart(activity: Activity) {
        channel?.onStart(activity)
    }

    fun onResume(activity: Activity) {
        channel?.onResume(activity)
    }

    fun onPause(activity: Activity) {
        channel?.onPause(activity)
    }

    fun onStop(activity: Activity) {
        channel?.onStop(activity)
    }

    fun onDestroy(activity: Activity) {
        channel?.onDestroy(activity)
    }

    fun onRestart(activity: Activity) {
        channel?.onRestart(activity)
    }

    fun onNewIntent(activity: Activity, intent: Intent?) {
        // A null intent is dropped, since the channel hook takes a non-null Intent.
        intent?.let { channel?.onNewIntent(activity, it) }
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        channel?.onActivityResult(activity, requestCode, resultCode, data)
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray?) {
        channel?.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }
}
