/*
 * Defines what a channel build must implement and the helpers it uses to report results. Project
 * forwards each SDK call and each activity lifecycle event here, then reads the listener results
 * back. The helpers below fix the codes and PARAMS_OAUTH_TYPE values that Project's listeners
 * switch on.
 */
package com.dralatec.gamesdk.common.utils_base.parse.channel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dralatec.gamesdk.common.utils_base.bean.DeviceInfo
import com.dralatec.gamesdk.common.utils_base.bean.GameRoleParams
import com.dralatec.gamesdk.common.utils_base.bean.PayParams
import com.dralatec.gamesdk.common.utils_base.config.TypeConfig
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener

/**
 * 渠道基类
 * Success maps carry PARAMS_OAUTH_TYPE (100 login, 101 switch, 102 logout); failures carry 1001
 * (1002 for a cancel) for init and login, and the event type for switch and logout.
 */
abstract class Channel {
    /**
     * ChannelLoader calls this with the Application right after creating the class.
     */
    abstract fun initChannel(context: Context)
    abstract fun init(context: Activity, initCallBackListener: CallBackListener<HashMap<String, Any?>>)
    abstract fun login(context: Activity, loginCallBackListener: CallBackListener<HashMap<String, Any?>>)
    abstract fun switchAccount(context: Activity, changeAccountCallBackListener: CallBackListener<HashMap<String, Any?>>)
    abstract fun logout(context: Activity, logoutCallBackListener: CallBackListener<HashMap<String, Any?>>)
    abstract fun pay(context: Activity, params: PayParams, payCallBackListener: CallBackListener<HashMap<String, Any?>>)
    abstract fun exit(context: Activity, exitCallBackListener: CallBackListener<HashMap<String, Any?>>)
    abstract fun reportData(context: Activity, gameRoleParams: GameRoleParams)
    abstract fun getDeviceInfo(activity: Activity, callBack: (deviceInfo: DeviceInfo) -> Unit)
    abstract val channelID: String
    abstract val isOfficial: Boolean
    abstract fun isSupport(funcType: Int): Boolean

    /**
     * The lifecycle hooks do nothing unless a channel overrides them; Project calls them only when
     * a channel is loaded.
     */
    open fun onCreate(context: Activity, savedInstanceState: Bundle?) {}
    open fun onStart(context: Activity) {}
    open fun onResume(context: Activity) {}
    open fun onPause(context: Activity) {}
    open fun onStop(context: Activity) {}
    open fun onDestroy(context: Activity) {}
    open fun onRestart(context: Activity) {}
    open fun onNewIntent(context: Activity, intent: Intent) {}
    open fun onActivityResult(context: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
    open fun onRequestPermissionsResult(context: Activity, requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {}

    fun initOnSuccess(listener: CallBackListener<HashMap<String, Any?>>?) {
        // Project's init listener ignores the map's content, so an empty map is enough.
        listener?.onSuccess(hashMapOf())
    }

    fun initOnFail(msg: String, listener: CallBackListener<HashMap<String, Any?>>?) {
        listener?.onFailure(1001, msg)
    }

    fun loginOnCancel(msg: String, listener: CallBackListener<HashMap<String, Any?>>?) {
        // Project's account listener treats any failure code other than the switch and logout
        // types as a login failure, so both 1002 and 1001 reach the game as login results carrying
        // their own code.
        listener?.onFailure(1002, msg)
    }

    fun loginOnFail(msg: String, listener: CallBackListener<HashMap<String, Any?>>?) {
        listener?.onFailure(1001, msg)
    }

    fun switchAccountOnSuccess(listener: CallBackListener<HashMap<String, Any?>>?) {
        // Project reacts to this type by calling clearLoginInfo and reporting a switch with code
        // 1000.
        listener?.onSuccess(hashMapOf("PARAMS_OAUTH_TYPE" to TypeConfig.SWITCHACCOUNT))
    }

    fun switchAccountOnFail(msg: String, listener: CallBackListener<HashMap<String, Any?>>?) {
        listener?.onFailure(TypeConfig.SWITCHACCOUNT, msg)
    }

    fun logoutOnSuccess(listener: CallBackListener<HashMap<String, Any?>>?) {
        // Likewise, a logout map makes Project call clearLoginInfo and report a logout with code
        // 1000.
        listener?.onSuccess(hashMapOf("PARAMS_OAUTH_TYPE" to TypeConfig.LOGOUT))
    }

    fun logoutOnFail(msg: String, listener: CallBackListener<HashMap<String, Any?>>?) {
        listener?.onFailure(TypeConfig.LOGOUT, msg)
    }
}
