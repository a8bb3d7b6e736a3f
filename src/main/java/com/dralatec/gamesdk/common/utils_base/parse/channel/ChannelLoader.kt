/*
 * Holds the one channel instance for the app, created by reflection from the class named in the
 * sdk_channel meta-data.
 */
package com.dralatec.gamesdk.common.utils_base.parse.channel

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager

/**
 * 渠道加载：创建 manifest 中 meta-data "sdk_channel" 所指的渠道类，没有时为官方包
 */
class ChannelLoader private constructor() {

    var channel: Channel? = null
        private set

    companion object {
        private val instance: ChannelLoader by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ChannelLoader()
        }

        @JvmStatic
        fun get(context: Context): ChannelLoader = instance
    }

    fun init(application: Application) {
        val className = application.packageManager
            .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("sdk_channel")
        // A missing or empty name returns early and leaves channel as it was, which is null for an
        // official build.
        if (className.isNullOrEmpty()) {
            return
        }
        channel = (Class.forName(className).getDeclaredConstructor().newInstance() as Channel).also {
            it.initChannel(application)
        }
    }
}
