/*
 * Builds a GET or POST from a url, headers and parameters, signs it, and runs it synchronously on
 * one shared OkHttpClient. The host is fixed at the first execute and kept for later ones, unless
 * reRequest picks another line first.
 */
package com.dralatec.gamesdk.common.utils_base.net

import com.dralatec.gamesdk.common.utils_base.utils.replaceRealUrl
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * 网络请求
 * A url on the config domain goes to the first line not failed yet; reRequest moves to the next
 * line this request has not used, so each line is tried at most once.
 */
class CanOkHttp {

    companion object {
        val userAgent: String
            get() = BaseRequestUtils.getUserAgent()

        /**
         * Built once on first use and shared by every request, with 10-second connect and read
         * timeouts.
         */
        private val client: OkHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build()
        }
    }

    private var url = ""
    private var isPost = false
    private val headers = LinkedHashMap<String, String>()
    private val params = LinkedHashMap<String, String>()
    private val usedLines = HashSet<String>()

    /**
     * 当前请求所走的线路
     */
    var host = ""
        private set

    fun url(url: String) = apply { this.url = url }

    fun addHeader(key: String, value: String) = apply { headers[key] = value }

    fun add(key: String, value: String) = apply { params[key] = value }

    fun get() = apply { isPost = false }

    fun post() = apply { isPost = true }

    private fun domain(): String = UrlConfig.getInstance().configBean?.domain.orEmpty()

    /**
     * An empty config domain never counts as a match, so without a config every url keeps its own
     * host.
     */
    private fun isOnLines(): Boolean = domain().isNotEmpty() && url.startsWith(domain())

    fun canChangeLine(): Boolean = isOnLines() && UrlConfig.getInstance().nextLine(usedLines) != null

    fun reRequest() {
        // When UrlConfig offers no further line, the config domain itself is used; either way the
        // host is recorded, so it is passed as used next time.
        host = UrlConfig.getInstance().nextLine(usedLines) ?: domain()
        usedLines.add(host)
    }

    /**
     * IO 失败时返回 null
     */
    fun execute(): Response? {
        if (host.isEmpty()) {
            if (isOnLines()) reRequest() else host = HttpUrl.parse(url)?.host().orEmpty()
        }
        val realUrl = if (isOnLines()) url.replaceRealUrl(domain(), host) else url
        // The signature may carry the request's own text (product names) as it is.
        val headerBuilder = Headers.Builder()
            .add("User-Agent", userAgent)
            .addUnsafeNonAscii("Authorization", BaseRequestUtils.getOAuthHeader(realUrl, params))
        // set replaces, so a caller header with the same name overrides the User-Agent or
        // Authorization above.
        headers.forEach { (key, value) -> headerBuilder.set(key, value) }
        val builder = Request.Builder().headers(headerBuilder.build())
        // POST sends the parameters as a form body and GET appends them as query parameters;
        // either way, the signature above is made from realUrl and the parameters.
        if (isPost) {
            val form = FormBody.Builder()
            params.forEach { (key, value) -> form.add(key, value) }
            builder.url(realUrl).post(form.build())
        } else {
            // HttpUrl.get throws for a url it cannot parse, and this call is outside the try
            // below, so that exception reaches the caller.
            val httpUrl = HttpUrl.get(realUrl).newBuilder()
            params.forEach { (key, value) -> httpUrl.addQueryParameter(key, value) }
            builder.url(httpUrl.build())
        }
        // Only an IOException becomes null; any Response returned otherwise is the caller's to
        // close.
        return try {
            client.newCall(builder.build()).execute()
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
