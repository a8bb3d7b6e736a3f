package com.dralatec.gamesdk.common.utils_base.parse.plugin

/**
 * 插件基类：manifest 中 plugin_* 指定的类继承它，由 PluginLoader 创建，方法经 PluginReflectApi 反射调用
 */
abstract class Plugin
