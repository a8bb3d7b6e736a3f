/*
 * Holds the parsed SDK API config for the process and picks request lines from it. Until
 * updateLocalConfig succeeds, configBean and interfaceBean are null and nextLine returns null.
 * Once a host is passed to lineFail, nextLine skips it from then on, because this class never
 * removes entries.
 */
package com.dralatec.gamesdk.common.utils_business.config

import android.content.Context
import com.dralatec.gamesdk.common.utils_base.bean.ConfigBean
import com.dralatec.gamesdk.common.utils_base.bean.InterfaceApiBean
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache
import java.util.Collections

/**
 * 接口配置与线路
 * Lines are the config domain, then backup_domain, then backup_ip entries (host[:port]).
 */
class UrlConfig private constructor() {

    companion object {
        private val singleton: UrlConfig by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UrlConfig()
        }

        @JvmStatic
        fun getInstance(): UrlConfig = singleton
    }

    var configBean: ConfigBean? = null

    val interfaceBean: InterfaceApiBean?
        get() = configBean?.interfaceapi

    /**
     * This is a synchronized set, so lineFail and nextLine may run on different threads.
     */
    private val failLines: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /**
     * 读取配置：已保存的配置优先，否则读取 assets/sdk_api_config.json
     */
    fun updateLocalConfig(context: Context) {
        try {
            // A non-empty saved config wins, and the bundled asset is read only when the saved
            // string is empty. Any read or parse error is printed and leaves configBean unchanged.
            val json = SharePreferencesCache.getString(KeyConfig.SDK_API_CONFIG).ifEmpty {
                context.assets.open("sdk_api_config.json").bufferedReader().use { it.readText() }
            }
            configBean = KtUtils.GSONA.fromJson(json, ConfigBean::class.java)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun getUserAgreement(context: Context): String {
        return SharePreferencesCache.getString(KeyConfig.USER_AGREEMENT).ifEmpty { configBean?.user_agreement ?: "" }
    }

    fun getPrivacyPolicy(context: Context): String {
        return SharePreferencesCache.getString(KeyConfig.PRIVACY_POLICY).ifEmpty { configBean?.privacy_policy ?: "" }
    }

    fun lineFail(host: String) {
        failLines.add(host)
    }

    /**
     * 下一条可用线路：未失败且不在 used 中的第一条，没有时为 null
     */
    fun nextLine(used: Set<String>): String? {
        val config = configBean ?: return null
        // Example: with domain a.com, backup_domain [b.com] and backup_ip [c.com:80], where a.com
        // has failed and b.com is in used, the result is c.com:80. Empty entries are skipped.
        val lines = listOf(config.domain) + config.backup_domain.orEmpty() + config.backup_ip.orEmpty()
        return lines.firstOrNull { it.isNotEmpty() && it !in failLines && it !in used }
    }
}
