/*
 * Forwards Sina share requests to the "sinaShare" method of an optional "plugin_sina", loaded once
 * when the lazy singleton is first built. A missing plugin and a false return from invoke both end
 * in onFailure with code 0 and the same message. Callers therefore cannot tell the two cases
 * apart.
 */
package com.dralatec.gamesdk.invoke.plugin

import android.content.Context
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.parse.plugin.Plugin
import com.dralatec.gamesdk.common.utils_base.parse.plugin.PluginLoader
import com.dralatec.gamesdk.common.utils_base.parse.plugin.PluginReflectApi

class SinaPluginApi private constructor() : PluginReflectApi() {

    private var sinaPlugin: Plugin? = null

    init {
        if (PluginLoader.getInstance() != null) {
            val pluginLoader = PluginLoader.getInstance()!!
            sinaPlugin = pluginLoader.loadPlugin("plugin_sina")
        }
    }

    companion object {

        @JvmStatic
        val instance: SinaPluginApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SinaPluginApi()
        }
    }

    fun share(
        context: Context?, map: Map<String, Any?>,
        callBackListener: CallBackListener<Any?>
    ) {
        // The Context and Map class objects given to invoke describe the target method's parameter
        // types, in the same order as the argument array.
        sinaPlugin?.let { plugin ->
            if (!invoke(
                    plugin,
                    "sinaShare",
                    arrayOf(Context::class.java, Map::class.java, CallBackListener::class.java),
                    arrayOf(context, map, callBackListener)
                )
            ) {
                callBackListener.onFailure(0, "未集成Sina分享")
            }
        } ?: run {
            callBackListener.onFailure(0, "未集成Sina分享")
        }
    }

}
