package com.dralatec.gamesdk.common.utils_business.cache

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences 缓存
 * Before init() the application held by BaseCache is used; with no context at all, writes do
 * nothing and reads give the default.
 */
class SharePreferencesCache(private val context: Context) {

    companion object {
        private const val SP_NAME = "game_sdk_cache"

        private var sharedPreferences: SharedPreferences? = null

        private fun preferences(): SharedPreferences? {
            return sharedPreferences ?: BaseCache.instance.getApplication()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        }

        @JvmStatic
        fun putString(key: String, value: String?) {
            preferences()?.edit()?.putString(key, value)?.apply()
        }

        @JvmStatic
        fun getString(key: String, default: String = ""): String {
            return preferences()?.getString(key, default) ?: default
        }

        @JvmStatic
        fun putInt(key: String, value: Int) {
            preferences()?.edit()?.putInt(key, value)?.apply()
        }
    }

    fun init() {
        sharedPreferences = context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }
}
