/*
 * Builds request metadata for the SDK's HTTP calls. getOAuthHeader reduces a URL to a path
 * relative to the configured domain, joins non-empty parameters in sorted key order and passes
 * both to JNISecurity.jmd. getUserAgent joins app, channel and device fields into one string.
 */
package com.dralatec.gamesdk.common.utils_base.net

import android.net.Uri
import android.os.Build
import com.dralatec.gamesdk.common.utils_base.utils.ContextUtils
import com.dralatec.gamesdk.common.utils_base.utils.isHttpUrl
import com.dralatec.gamesdk.common.utils_base.utils.replaceScheme
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.cytalin.JNISecurity
import java.net.URLEncoder
import java.util.HashMap

object BaseRequestUtils {

    /**
     * Sent as sdk_version in the User-Agent string.
     */
    const val CHANNEL_VERSION = "2.0.0"

    /**
     * 根据请求路径和按键排序后的参数生成签名
     */
    fun getOAuthHeader(url: String, requestParams: HashMap<String, String>): String {
        var tempUrl = url
        val tempParams = StringBuilder()

        val domain = UrlConfig.getInstance().configBean?.domain ?: ""
        if (tempUrl.isHttpUrl()) {
            try {
                if (domain.isNotEmpty()) {
                    val uri = Uri.parse(tempUrl)
                    // A URL with an explicit port keeps only its path, with no host swap.
                    if (uri.port > 0) {
                        tempUrl = Uri.parse(tempUrl).path.orEmpty()
                    } else {
                        // Without a port, the request host is swapped for the domain's host; if
                        // either host is empty, only the path is kept.
                        val d = Uri.parse(domain).host.orEmpty()
                        val t = uri.host.orEmpty()
                        if (d.isNotEmpty() && t.isNotEmpty()) {
                            tempUrl = tempUrl.replace(t, d)
                            // The domain, passed through replaceScheme like the URL, is then cut
                            // out, leaving the rest as the signed path.
                            tempUrl = tempUrl.replaceScheme().replace(domain.replaceScheme(), "")
                        } else {
                            tempUrl = Uri.parse(tempUrl).path.orEmpty()
                        }
                    }
                } else {
                    tempUrl = Uri.parse(tempUrl).path.orEmpty()
                }
            } catch (e: Throwable) {
                // A parse failure leaves an empty path; the parameters are still signed.
                tempUrl = ""
            }
        }

        // Keys sort in String order; empty keys and null or empty values are dropped, e.g. {b=2,
        // a=1, c=} gives "&a1&b2".
        val keys = requestParams.keys.sortedBy { it }
        keys.forEach {
            if (it.isNotEmpty()) {
                val v = requestParams[it]
                if (!v.isNullOrEmpty()) {
                    tempParams.append("&$it$v")
                }
            }
        }

        return JNISecurity.jmd(tempUrl, tempParams.toString())
    }

    /**
     * 设置User-Agent请求头，id传设备id，app_channel传渠道id
     */
    fun getUserAgent(): String {
        val baseCache = BaseCache.instance
        val context = baseCache.getApplication()

        // 应用名称可能含中文，先进行utf-8编码
        val appName = try {
            // If encoding fails, app_name is sent empty.
            URLEncoder.encode(ContextUtils.getAppName(context), "utf-8")
        } catch (throwable: Throwable) {
            ""
        }

        return (StringBuilder()
            .append("GameSDK:1.0")
            .append(";app_name:").append(appName)
            .append(";app_version:").append(ContextUtils.getVersionName(context))
            .append(";app_package:").append(context?.packageName.orEmpty())
            .append(";app_channel:").append(baseCache.getChannelId())
            .append(";sdk_version:").append(CHANNEL_VERSION)
            .append(";device_brand:").append(Build.BRAND)
            .append(";device_model:").append(Build.MODEL)
            .append(";device_uuid:").append(ContextUtils.getAndroidId())
            .append(";device_version:").append(Build.VERSION.RELEASE)
            .append(";device_platform:").append("android"))
            .toString()
    }

}
