/*
 * Forwards QQ share requests to the qqShare method of an optional "plugin_qq", called by name
 * through invoke. The singleton loads the plugin once, on first access. If PluginLoader was
 * unavailable at that time, every later share call fails with code 0.
 */
package com.dralatec.gamesdk.invoke.plugin

import android.content.Context
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.parse.plugin.Plugin
import com.dralatec.gamesdk.common.utils_base.parse.plugin.PluginLoader
import com.dralatec.gamesdk.common.utils_base.parse.plugin.PluginReflectApi

class QQPluginApi private constructor() : PluginReflectApi() {

    private var qqPlugin: Plugin? = null

    init {
        if (PluginLoader.getInstance() != null) {
            val pluginLoader = PluginLoader.getInstance()!!
            qqPlugin = pluginLoader.loadPlugin("plugin_qq")
        }
    }

    companion object {

        @JvmStatic
        val instance: QQPluginApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            QQPluginApi()
        }
    }

    fun share(
        context: Context?, map: Map<String, Any?>,
        callBackListener: CallBackListener<Any?>
    ) {
        // context may be null and is passed on unchecked. A false result from invoke is handled
        // the same way as a missing plugin.
        qqPlugin?.let { plugin ->
            if (!invoke(
                    plugin,
                    "qqShare",
                    arrayOf(Context::class.java, Map::class.java, CallBackListener::class.java),
                    arrayOf(context, map, callBackListener)
                )
            ) {
                callBackListener.onFailure(0, "未集成QQ分享")
            }
        } ?: run {
            callBackListener.onFailure(0, "未集成QQ分享")
        }
    }

}
