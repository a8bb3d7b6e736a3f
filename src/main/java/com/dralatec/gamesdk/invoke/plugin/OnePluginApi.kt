/*
 * Wraps an optional "plugin_one" module for one-tap login, reached only through a lazily created
 * singleton that loads the plugin once in its constructor. login reports failure code 1 to its
 * listener when the plugin is missing or invoke returns false. dismiss and destroy do nothing when
 * the plugin is missing.
 */
package com.dralatec.gamesdk.invoke.plugin

import android.content.Context
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.parse.plugin.Plugin
import com.dralatec.gamesdk.common.utils_base.parse.plugin.PluginLoader
import com.dralatec.gamesdk.common.utils_base.parse.plugin.PluginReflectApi

class OnePluginApi private constructor() : PluginReflectApi() {

    private var onePlugin: Plugin? = null

    init {
        if (PluginLoader.getInstance() != null) {
            val pluginLoader = PluginLoader.getInstance()!!
            onePlugin = pluginLoader.loadPlugin("plugin_one")
        }
    }

    companion object {

        @JvmStatic
        val instance: OnePluginApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            OnePluginApi()
        }
    }

    fun dismiss() {
        onePlugin?.let { plugin ->
            invoke(plugin, "dismiss")
        }
    }

    fun destroy() {
        onePlugin?.let { plugin ->
            invoke(plugin, "destroy")
        }
    }

    fun login(
        context: Context,
        hasAli: Boolean,
        callBackListener: CallBackListener<*>
    ) {
        // Boolean::class.java is the primitive boolean class, which matches hasAli being passed as
        // a plain Boolean value.
        onePlugin?.let { plugin ->
            if (!invoke(
                    plugin,
                    "login",
                    arrayOf(Context::class.java, Boolean::class.java, CallBackListener::class.java),
                    arrayOf(context, hasAli, callBackListener)
                )
            ) {
                callBackListener.onFailure(1, "未集成一键登录")
            }
        } ?: run {
            callBackListener.onFailure(1, "未集成一键登录")
        }
    }
}
