/*
 * Sends WeChat pay and share requests by reflection to the plugin named "plugin_wechat", and
 * passes the caller's context, map and listener through unchanged. The plugin is looked up only
 * when the lazy instance is first built, so this instance never sees a PluginLoader that appears
 * later.
 */
package com.dralatec.gamesdk.invoke.plugin

import android.content.Context
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.parse.plugin.Plugin
import com.dralatec.gamesdk.common.utils_base.parse.plugin.PluginLoader
import com.dralatec.gamesdk.common.utils_base.parse.plugin.PluginReflectApi

/**
 * Singleton wrapper around "plugin_wechat", resolved once in init. Each call reports failure
 * with code 0 when no plugin is loaded or invoke returns false.
 */
class WechatPluginApi private constructor() : PluginReflectApi() {

    private var wechatPlugin: Plugin? = null

    init {
        if (PluginLoader.getInstance() != null) {
            val pluginLoader = PluginLoader.getInstance()!!
            wechatPlugin = pluginLoader.loadPlugin("plugin_wechat")
        }
    }

    companion object {

        @JvmStatic
        val instance: WechatPluginApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WechatPluginApi()
        }
    }

    fun pay(
        context: Context?,
        map: Map<String, Any?>,
        callBackListener: CallBackListener<Any>
    ) {
        // When invoke returns true, this method reports nothing itself, and any further result can
        // come only from the plugin that was handed the listener. The type array and the argument
        // array line up, one type per argument.
        wechatPlugin?.let { plugin ->
            if (!invoke(
                    plugin,
                    "pay",
                    arrayOf(Context::class.java, Map::class.java, CallBackListener::class.java),
                    arrayOf(context, map, callBackListener)
                )
            ) {
                callBackListener.onFailure(0, "未集成微信支付")
            }
        } ?: run {
            callBackListener.onFailure(0, "未集成微信支付")
        }
    }

    fun share(
        context: Context?, map: Map<String, Any?>,
        callBackListener: CallBackListener<Any?>
    ) {
        // The plugin method is looked up as "wxShare", not "share", with the same three parameter
        // types.
        wechatPlugin?.let { plugin ->
            if (!invoke(
                    plugin,
                    "wxShare",
                    arrayOf(Context::class.java, Map::class.java, CallBackListener::class.java),
                    arrayOf(context, map, callBackListener)
                )
            ) {
                callBackListener.onFailure(0, "未集成微信分享")
            }
        } ?: run {
            callBackListener.onFailure(0, "未集成微信分享")
        }
    }

}
