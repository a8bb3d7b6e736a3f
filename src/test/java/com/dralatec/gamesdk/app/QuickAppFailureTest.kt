/*
 * Checks how the quick channel reports failures: init with an empty game id or with a cached
 * config lacking interfaceapi, role reports and payment before login, and each login notifier
 * callback. Codes and messages are compared as one pair, so a mismatch shows both.
 */
package com.dralatec.gamesdk.app

import com.dralatec.gamesdk.app.QuickApp.event
import com.dralatec.gamesdk.app.QuickApp.sdk
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache
import com.dralatec.gamesdk.common.utils_business.config.KeyConfig
import com.dralatec.gamesdk.testing.Harness
import com.quicksdk.QuickSDK
import com.quicksdk.User
import com.quicksdk.entity.UserInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class QuickAppFailureTest {

    private fun assertEvent(code: Int, msg: String, reply: JSONObject) =
        assertEquals(code to msg, reply.getInt("event") to reply.getString("msg"))

    @Test
    fun failures() {
        val server = Harness.startServer()
        val config = server.configJson()
        // Caching the config without its interfaceapi entry makes the next init fail with 1002;
        // putting the full config back afterwards lets init succeed.
        SharePreferencesCache.putString(KeyConfig.SDK_API_CONFIG, JSONObject(config).apply { remove("interfaceapi") }.toString())
        QuickApp.open()

        sdk.init("", "game-key")
        ShadowLooper.idleMainLooper()
        assertEquals("gameId 或 gameKey 不能为空", ShadowToast.getTextOfLatestToast())
        assertEvent(1002, "config接口错误", event("init") { sdk.init("1001", "game-key") })
        // Only the 1002 reply reached the init callback, so the empty game id stopped at the toast
        // without any event.
        assertEquals(1, Harness.messages("init").size)
        SharePreferencesCache.putString(KeyConfig.SDK_API_CONFIG, config)
        assertEvent(1001, "初始化成功", event("init") { sdk.init("1001", "game-key") })

        sdk.reportData("1", "r1", "勇士", "1", "战士", "1", "0", "", "0", "0", "s1", "一区", "")
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertNull(User.getInstance().gameRoleInfo)
        // Before login, a role report only shows a toast and leaves QuickSDK's role unset, and
        // payment answers 1015.
        assertEvent(1015, "登录已失效，请重新登录", event("pay") { sdk.pay("p1", "月卡", "", "6", "r1", "cp-1", "60", "0", "1") })

        // The notifier is detached during the first login and put back after, then its callbacks
        // are called by hand: cancel gives 1005, a failure passes its message with 1004, and a
        // success with an empty UserInfo also gives 1004.
        val quick = QuickSDK.getInstance()
        val notifier = quick.loginNotifier
        quick.loginNotifier = null
        sdk.login()
        quick.loginNotifier = notifier
        assertEvent(1005, "login cancel", event("account") { notifier.onCancel() })
        assertEquals(1003, event("account") { sdk.login() }.getInt("event"))
        assertEvent(1004, "网络异常", event("account") { notifier.onFailed("网络异常", "") })
        assertEvent(1004, "登录信息无效", event("account") { notifier.onSuccess(UserInfo("", "")) })
        server.stop()
    }
}
