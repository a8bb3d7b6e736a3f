/*
 * Connects the SDK to an Alipay plugin that may not be present. A lazily built singleton loads
 * "plugin_alipay" once through PluginLoader. login and pay then call the plugin's same-named
 * methods through invoke, passing the parameter types and the arguments. If the plugin is absent
 * or invoke returns false, the caller's listener gets onFailure with code 0. A missing plugin
 * therefore reaches callers through the same listener as the plugin's own result.
 */
package com.dralatec.gamesdk.invoke.plugin

import android.app.Activity
import android.content.Context
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.parse.plugin.Plugin
import com.dralatec.gamesdk.common.utils_base.parse.plugin.PluginLoader
import com.dralatec.gamesdk.common.utils_base.parse.plugin.PluginReflectApi

class AlipayPluginApi private constructor() : PluginReflectApi() {

    private var alipayPlugin: Plugin? = null

    /**
     * Runs only once, because the constructor is private and only the lazy instance calls it. If
     * PluginLoader has no instance at that moment, alipayPlugin stays null for the life of the
     * process.
     */
    init {
        if (PluginLoader.getInstance() != null) {
            val pluginLoader = PluginLoader.getInstance()!!
            alipayPlugin = pluginLoader.loadPlugin("plugin_alipay")
        }
    }

    companion object {

        @JvmStatic
        val instance: AlipayPluginApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AlipayPluginApi()
        }
    }

    /**
     * Fails with code 0 both when the plugin was never loaded and when invoke returns false.
     */
    fun login(
        activity: Activity,
        map: Map<String, Any?>,
        callBackListener: CallBackListener<*>
    ) {
        alipayPlugin?.let { plugin ->
            if (!invoke(
                    plugin,
                    "login",
                    arrayOf(
                        Activity::class.java,
                        Map::class.java,
                        CallBackListener::class.java
                    ),
                    arrayOf(activity, map, callBackListener)
                )
            ) {
                callBackListener.onFailure(0, "未集成支付宝登录")
            }
        } ?: run {
            callBackListener.onFailure(0, "未集成支付宝登录")
        }
    }

    fun pay(
        context: Context?,
        map: Map<String, Any?>,
        callBackListener: CallBackListener<Any?>
    ) {
        alipayPlugin?.let { plugin ->
            if (!invoke(
                    plugin,
                    "pay",
                    arrayOf(
                        Context::class.java,
                        Map::class.java,
                        CallBackListener::class.java
                    ),
                    arrayOf(context, map, callBackListener)
                )
            ) {
                callBackListener.onFailure(0, "未集成支付宝支付")
            }
        } ?: run {
            callBackListener.onFailure(0, "未集成支付宝支付")
        }
    }

}
