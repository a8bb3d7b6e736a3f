/*
 * Checks SDK rules that need no full session: parsing login replies by HTTP status and body,
 * request signing and the User-Agent, the results of the native security calls under the JVM,
 * debug-only logging, and the activity stack kept by ActivityLifecycle. Each test sets the
 * singletons it reads, such as UrlConfig's config, BaseCache and the SDKAPI debug flag. The
 * logging test switches debug off again before it ends.
 */
package com.dralatec.gamesdk.rules

import android.app.Activity
import android.os.Build
import android.util.Log
import com.cytalin.CheckSimulator
import com.cytalin.JNISecurity
import com.dralatec.gamesdk.api.SDKAPI
import com.dralatec.gamesdk.common.utils_base.bean.ConfigBean
import com.dralatec.gamesdk.common.utils_base.bean.InterfaceApiBean
import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_base.net.BaseRequestUtils
import com.dralatec.gamesdk.common.utils_base.net.CanOkHttp
import com.dralatec.gamesdk.common.utils_base.net.isSuccess
import com.dralatec.gamesdk.common.utils_base.utils.ContextUtils
import com.dralatec.gamesdk.common.utils_base.utils.LogUtils
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.config.KeyConfig
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.dralatec.gamesdk.common.utils_ui.ActivityLifecycle
import com.dralatec.gamesdk.module.account.AccountManager
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun repliesParseByStatus() {
        val server = MockWebServer()
        // The mock server's root URL without its trailing slash, so the login path becomes
        // domain/api/login.
        val domain = server.url("").toString().trimEnd('/')
        UrlConfig.getInstance().configBean = ConfigBean(domain = domain, interfaceapi = InterfaceApiBean(login = "$domain/api/login"))
        fun reply(body: String, code: Int = 200): WanResponse<LoginBean> {
            server.enqueue(MockResponse().setResponseCode(code).setBody(body))
            // Each call queues exactly one reply and makes one login request; the test expects
            // loginApi never to return null here.
            return runBlocking { AccountManager.getInstance().loginApi(1, account = "a", password = "p")!! }
        }
        val ok = reply("""{"status":0,"message":"ok","data":{"access_token":"t1","plat_uid":"u1"}}""")
        assertEquals("login_type=1&account=a&password=p", server.takeRequest().body.readUtf8())
        // A body with status 0 fills data, while code and dataStr stay null.
        assertEquals(listOf(0, "t1", "u1", null, null), listOf(ok.status, ok.data?.access_token, ok.data?.plat_uid, ok.code, ok.dataStr))
        val cancelling = reply("""{"status":1018,"message":"注销中","data":"tok"}""")
        // With a non-zero status and string data, the string goes to dataStr, data stays null and
        // code records the HTTP 200.
        assertEquals(listOf(1018, "注销中", "tok", 200, null), listOf(cancelling.status, cancelling.message, cancelling.dataStr, cancelling.code, cancelling.data))
        val objectData = reply("""{"status":1001,"data":{"x":1}}""", 500)
        // Object data on a 500 still parses: dataStr holds the raw object text and code is 500.
        assertEquals(listOf(1001, """{"x":1}""", 500, null), listOf(objectData.status, objectData.dataStr, objectData.code, objectData.data))
        for (body in listOf("", "<html>busy</html>")) {
            val bad = reply(body)
            // An empty or non-JSON body gives status -1, while code still keeps the HTTP status.
            assertEquals(listOf(-1, 200, null, null), listOf(bad.status, bad.code, bad.message, bad.data))
        }
        // Five requests in all: ok, cancelling, objectData and the two bad bodies.
        assertEquals(5, server.requestCount)
        server.shutdown()
        // Once the server is shut down the request itself fails, so status and code are both -1.
        assertEquals(listOf(-1, -1), reply("").let { listOf(it.status, it.code) })

        // As asserted, a 200 counts as success even with a non-JSON body, and a 500 counts as
        // success when its JSON status is 0.
        assertTrue(isSuccess(200, "not json"))
        assertTrue(isSuccess(500, """{"status":0}"""))
        assertFalse(isSuccess(500, "Internal Server Error"))
        assertFalse(isSuccess(502, """{"status":-1}"""))
    }

    @Test
    fun signatureAndUserAgent() {
        UrlConfig.getInstance().configBean = ConfigBean(domain = "https://sdk.example/v1")
        val params = hashMapOf("b" to "2", "a" to "1", "c" to "", "" to "x")
        // Worked case: the URL is on another host but shares the configured /v1 prefix, which
        // leaves /api/login. The params sorted by key give &a1&b2, and both the empty-value pair
        // and the empty-key pair are left out.
        assertEquals("/api/login&a1&b2", BaseRequestUtils.getOAuthHeader("https://line2.example/v1/api/login", params))

        BaseCache.instance.setApplication(RuntimeEnvironment.getApplication())
        BaseCache.instance.put(KeyConfig.CHANNEL_ID, "boran")
        // Semicolon-separated name:value pairs. The app name is URL-encoded UTF-8, app_channel
        // comes from the cached CHANNEL_ID, and the device fields come from Build and the Android
        // id.
        assertEquals(
            "GameSDK:1.0;app_name:%E7%A4%BA%E4%BE%8B%E6%B8%B8%E6%88%8F;app_version:2.0.225;app_package:com.minedex.sngx.quick" +
                ";app_channel:boran;sdk_version:2.0.0;device_brand:${Build.BRAND};device_model:${Build.MODEL}" +
                ";device_uuid:${ContextUtils.getAndroidId()};device_version:${Build.VERSION.RELEASE};device_platform:android",
            CanOkHttp.userAgent
        )
    }

    @Test
    fun nativeFallbacksAndSimulator() {
        // Under Robolectric the test expects jDec and jEnc to return their input, jmd to join its
        // two parts, jVerify to fail and no simulator to be reported.
        JNISecurity.initInApplication(RuntimeEnvironment.getApplication())
        assertEquals("secret", JNISecurity.jDec("secret"))
        assertEquals("secret", JNISecurity.jEnc("secret"))
        assertEquals("a/b", JNISecurity.jmd("a/", "b"))
        assertFalse(JNISecurity.jVerify())
        assertFalse(CheckSimulator.isSimulator())
    }

    @Test
    fun logsOnlyInDebug() {
        fun logs() = ShadowLog.getLogs().filter { it.tag.startsWith("GameSDK") }
        LogUtils.d("quiet")
        LogUtils.e("T", "quiet")
        // Debug is off at the start, so neither d nor e writes anything.
        assertTrue(logs().isEmpty())
        SDKAPI.instance.setDebug(true)
        LogUtils.d("hello")
        LogUtils.e("T", "boom")
        // The tag is GameSDK, or GameSDK- followed by the given tag; d logs at DEBUG and e at
        // ERROR.
        assertEquals(
            listOf("GameSDK" to Log.DEBUG, "GameSDK-T" to Log.ERROR),
            logs().map { it.tag to it.type }
        )
        // Only the end of each message is checked, so a prefix before the text is allowed.
        assertTrue(logs()[0].msg.endsWith("hello") && logs()[1].msg.endsWith("boom"))
        SDKAPI.instance.setDebug(false)
        LogUtils.d("quiet")
        // After debug is switched off again nothing more is logged, so the count stays at two.
        assertEquals(2, logs().size)
    }

    @Test
    fun topActivityAndFinishAll() {
        ActivityLifecycle.instance.registerActivityLifecycleCallbacks(RuntimeEnvironment.getApplication())
        val fallback = Robolectric.buildActivity(Activity::class.java).get()
        // With no tracked activity, getTopActivity returns the fallback it is given; the fallback
        // itself is built but never created.
        assertSame(fallback, ActivityLifecycle.instance.getTopActivity(fallback))
        val first = Robolectric.buildActivity(Activity::class.java).setup().get()
        val second = Robolectric.buildActivity(Activity::class.java).setup().get()
        val third = Robolectric.buildActivity(Activity::class.java).setup().get()
        third.finish()
        // Finishing the top activity removes it, so the activity created before it becomes the
        // top.
        assertSame(second, ActivityLifecycle.instance.getTopActivity(fallback))
        ActivityLifecycle.instance.finishAll()
        assertTrue(first.isFinishing && second.isFinishing)
        // finishAll finishes every tracked activity and empties the stack, so the fallback is
        // returned again.
        assertSame(fallback, ActivityLifecycle.instance.getTopActivity(fallback))
    }
}
