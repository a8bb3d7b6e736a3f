package com.dralatec.gamesdk.common.utils_base.parse.plugin

import com.dralatec.gamesdk.common.utils_base.utils.LogUtils

/**
 * 通过反射调用插件的 public 方法
 */
open class PluginReflectApi {

    /**
     * Returns true when the method ran; false when the plugin has no such method or it threw.
     */
    fun invoke(
        plugin: Plugin,
        method: String,
        types: Array<out Class<*>> = emptyArray(),
        args: Array<out Any?> = emptyArray()
    ): Boolean {
        return try {
            plugin.javaClass.getMethod(method, *types).invoke(plugin, *args)
            true
        } catch (e: Exception) {
            LogUtils.e("PluginReflectApi", "${plugin.javaClass.name}.$method: ${e.cause ?: e}")
            false
        }
    }
}
