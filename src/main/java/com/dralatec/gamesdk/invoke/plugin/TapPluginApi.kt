/*
 * Exposes TapTap features from an optional "plugin_tap" through a singleton that loads the plugin
 * once, on first access. login, getToken and update share one failure path. Each reports code 0
 * with the same login message whenever the plugin is missing or invoke returns false. logout,
 * checkPaymentLimit and submitPayment call through only when the plugin exists, and they ignore
 * invoke's result. Any reply to those three comes from the plugin itself.
 */
package com.dralatec.gamesdk.invoke.plugin

import android.app.Activity
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.parse.plugin.Plugin
import com.dralatec.gamesdk.common.utils_base.parse.plugin.PluginLoader
import com.dralatec.gamesdk.common.utils_base.parse.plugin.PluginReflectApi

class TapPluginApi private constructor() : PluginReflectApi() {

    private var tapPlugin: Plugin? = null

    init {
        if (PluginLoader.getInstance() != null) {
            val pluginLoader = PluginLoader.getInstance()!!
            tapPlugin = pluginLoader.loadPlugin("plugin_tap")
        }
    }

    companion object {
        @JvmStatic
        val instance: TapPluginApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TapPluginApi()
        }
    }

    fun login(activity: Activity, callBackListener: CallBackListener<Any?>) {
        tapPlugin?.let { plugin ->
            if (!invoke(
                    plugin,
                    "login",
                    arrayOf(Activity::class.java, CallBackListener::class.java),
                    arrayOf(activity, callBackListener)
                )
            ) {
                callBackListener.onFailure(0, "未集成taptap登录")
            }
        } ?: run {
            callBackListener.onFailure(0, "未集成taptap登录")
        }
    }

    /**
     * Reports the same failure message as login, so a listener reading the text cannot tell which
     * call failed.
     */
    fun getToken(activity: Activity, callBackListener: CallBackListener<Any?>) {
        tapPlugin?.let { plugin ->
            if (!invoke(
                    plugin,
                    "getToken",
                    arrayOf(Activity::class.java, CallBackListener::class.java),
                    arrayOf(activity, callBackListener)
                )
            ) {
                callBackListener.onFailure(0, "未集成taptap登录")
            }
        } ?: run {
            callBackListener.onFailure(0, "未集成taptap登录")
        }
    }

    fun logout() {
        tapPlugin?.let { plugin ->
            invoke(plugin, "logout")
        }
    }

    fun update(activity: Activity, callBackListener: CallBackListener<Any?>) {
        tapPlugin?.let { plugin ->
            if (!invoke(
                    plugin,
                    "update",
                    arrayOf(Activity::class.java, CallBackListener::class.java),
                    arrayOf(activity, callBackListener)
                )
            ) {
                callBackListener.onFailure(0, "未集成taptap登录")
            }
        } ?: run {
            callBackListener.onFailure(0, "未集成taptap登录")
        }
    }

    /**
     * Int::class.java is the primitive int class, so the parameter type passed to invoke is int,
     * not java.lang.Integer. amount is boxed in the argument array.
     */
    fun checkPaymentLimit(
        activity: Activity,
        amount: Int,
        callBackListener: CallBackListener<Any?>
    ) {
        // With no plugin loaded, this returns without touching callBackListener.
        tapPlugin?.let { plugin ->
            invoke(
                plugin,
                "checkPaymentLimit",
                arrayOf(Activity::class.java, Int::class.java, CallBackListener::class.java),
                arrayOf(activity, amount, callBackListener)
            )
        }
    }

    /**
     * Takes no listener, so the caller cannot see whether the call through invoke succeeded or
     * failed.
     */
    fun submitPayment(amount: Int) {
        tapPlugin?.let { plugin ->
            invoke(
                plugin,
                "submitPayment",
                arrayOf(Int::class.java),
                arrayOf(amount)
            )
        }
    }
}
