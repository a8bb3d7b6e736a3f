/*
 * Keeps one plugin object per plugin_ meta-data key. load creates the objects by reflection and
 * loadPlugin looks them up, both synchronized on the loader.
 */
package com.dralatec.gamesdk.common.utils_base.parse.plugin

import android.content.Context
import android.content.pm.PackageManager
import com.dralatec.gamesdk.common.utils_base.utils.LogUtils

/**
 * 插件加载：创建 manifest meta-data 中以 plugin_ 开头的各项所指定的类，每个只创建一次
 */
class PluginLoader private constructor() {

    /**
     * A key mapped to null marks a class that failed, so later loads do not retry it, and
     * loadPlugin returns null for it just as for an unknown key.
     */
    private val plugins = HashMap<String, Plugin?>()

    companion object {
        @Volatile
        private var instance: PluginLoader? = null

        @JvmStatic
        fun get(context: Context): PluginLoader {
            return instance ?: synchronized(this) {
                instance ?: PluginLoader().also { instance = it }
            }
        }

        @JvmStatic
        fun getInstance(): PluginLoader? = instance
    }

    @Synchronized
    fun load(context: Context) {
        val metaData = try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: Exception) {
            LogUtils.e("PluginLoader", e)
            null
        } ?: return
        // A repeat load only adds keys not seen before.
        for (name in metaData.keySet()) {
            if (name.startsWith("plugin_") && !plugins.containsKey(name)) {
                // A class that can't be created is logged and stays null.
                plugins[name] = try {
                    // A value that is not a string makes getString give null, and the !! then
                    // throws inside the try, so that key also maps to null.
                    Class.forName(metaData.getString(name)!!).getDeclaredConstructor().newInstance() as Plugin
                } catch (e: Throwable) {
                    LogUtils.e("PluginLoader", "$name 加载失败: $e")
                    null
                }
            }
        }
    }

    @Synchronized
    fun loadPlugin(name: String): Plugin? {
        return plugins[name]
    }
}
