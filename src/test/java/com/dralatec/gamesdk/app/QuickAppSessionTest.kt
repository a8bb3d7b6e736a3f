/*
 * Plays one full quick-channel session against the test server, from the splash screen to the
 * back-key exit, in a fixed order: privacy, init, lifecycle forwarding, login, queries, role
 * reports, payment, web pages, account switch and logout. It checks the event code of each Unity
 * reply, the requests the server received, and the lifecycle calls recorded by Sdk.
 */
package com.dralatec.gamesdk.app

import android.content.Intent
import android.provider.Settings
import android.view.KeyEvent
import android.webkit.WebView
import com.dralatec.gamesdk.api.SDKAPI
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.app.QuickApp.event
import com.dralatec.gamesdk.app.QuickApp.sdk
import com.dralatec.gamesdk.channel.quick.App
import com.dralatec.gamesdk.channel.quick.SplashActivity
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache
import com.dralatec.gamesdk.common.utils_business.config.KeyConfig
import com.dralatec.gamesdk.common.utils_ui.activity.WebOActivity
import com.dralatec.gamesdk.testing.Harness
import com.dralatec.gamesdk.testing.Harness.reply
import com.dralatec.gamesdk.unity.GameActivity
import com.quicksdk.Payment
import com.quicksdk.QuickSDK
import com.quicksdk.Sdk
import com.quicksdk.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class QuickAppSessionTest {

    @Test
    fun session() {
        val server = Harness.startServer()
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        // This Android ID comes back later as both fields of the device info.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash hands over after a delay, so the looper is idled two seconds before reading
        // the started intent, which must carry HHHY.MAIN, resolve to GameActivity and leave the
        // splash finishing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val main = shadowOf(splash).nextStartedActivity
        assertEquals("HHHY.MAIN", main.action)
        assertEquals(GameActivity::class.java.name, app.packageManager.resolveActivity(main, 0)!!.activityInfo.name)
        assertTrue(splash.isFinishing)
        val controller = QuickApp.open(main)
        val game = controller.get()
        // The same list is read again after the lifecycle steps, so it keeps growing as calls are
        // forwarded.
        val calls = Sdk.getInstance().lifecycleCalls
        assertEquals("boran", reply("channel") { sdk.getChannelId("channel") })

        sdk.showPrivacyDialogPolicy("https://sdk.test/ua", "https://sdk.test/pp")
        val dialog = Harness.latestDialog()!!
        assertTrue(dialog.isShowing)
        assertEquals(1021, event("privacy") { Harness.click(R.id.tv_sure) }.getInt("event"))
        assertEquals("https://sdk.test/ua", SharePreferencesCache.getString(KeyConfig.USER_AGREEMENT))
        assertEquals("https://sdk.test/pp", SharePreferencesCache.getString(KeyConfig.PRIVACY_POLICY))
        // Calling the no-argument form after acceptance answers 1021 again without a new dialog,
        // and leaves the stored agreement URL empty.
        assertEquals(1021, event("privacy") { sdk.showPrivacyDialog() }.getInt("event"))
        assertSame(dialog, Harness.latestDialog())
        assertEquals("", SharePreferencesCache.getString(KeyConfig.USER_AGREEMENT))

        assertEquals(1001, event("init") { sdk.init("1001", "game-key") }.getInt("event"))
        val initialized = calls.size
        // Only the calls made after init are compared, so whatever the Activity's own setup
        // recorded does not matter.
        controller.pause().stop().start().resume().newIntent(Intent("x"))
        shadowOf(game).callOnActivityResult(1, 0, null)
        assertEquals(listOf("onPause", "onStop", "onStart", "onResume", "onNewIntent", "onActivityResult"), calls.drop(initialized))

        val login = event("account") { sdk.login() }
        assertEquals(1003, login.getInt("event"))
        val token = login.getJSONObject("account").getString("access_token")
        val uid = login.getJSONObject("account").getString("plat_uid")
        val loginRequest = server.requests.last()
        assertEquals("/api/login", loginRequest.path)
        // The quick login reaches the server as login_type 19 with third_channel_type 0 and a
        // non-empty uid and token.
        assertEquals("19", loginRequest.params["login_type"])
        assertEquals("0", loginRequest.params["third_channel_type"])
        assertTrue(loginRequest.params["uid"]!!.isNotEmpty() && loginRequest.params["access_token"]!!.isNotEmpty())
        val requests = server.requests.size
        // A second login answers the same JSON without a new request, so the account is cached.
        assertEquals(login.toString(), event("account") { sdk.login() }.toString())
        assertEquals(requests, server.requests.size)

        sdk.isLogin("query")
        sdk.getUserToken("query")
        sdk.isOfficial("query")
        sdk.isSupportSwitchAccount("query")
        sdk.getVersion("query")
        // Replies are posted to the main looper; idling it first delivers all five, in call order.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("true", token, "true", "true", "2.0.0"), Harness.messages("query"))
        assertEquals("""{"androidId":"a1b2c3","oaId":"a1b2c3"}""", reply("device") { sdk.getDeviceInfo("device") })
        server.setUnread(uid, 3)
        assertEquals("3", reply("unread") { sdk.getFeedBackUnReadNum("unread") })
        // The unread-count request carries the login token in its access-token header.
        assertEquals(token, server.requests.last().header("access-token"))

        fun report(type: Int, roleId: String, vip: String, party: String) =
            sdk.reportData("$type", roleId, "勇士", "12", "战士", "170000000$type", vip, party, "888", "12000", "s1", "一区", "第一章")
        // Types 0 to 2 each set QuickSDK's role, while types 3 and 4 leave it at r2. Each report's
        // create time is 170000000 followed by the type, so type 3 gives 1700000003.
        for (type in 0..2) {
            report(type, "r$type", "3", "星河公会")
            assertEquals("r$type", User.getInstance().gameRoleInfo.gameRoleID)
        }
        report(3, "r3", "5", "")
        report(4, "r4", "9", "other")
        assertEquals("r2", User.getInstance().gameRoleInfo.gameRoleID)

        Payment.setPaid(true)
        val paid = event("pay") {
            sdk.pay2("p1", "月卡", "30天月卡", "19.99", "r1001", "cp-1", "300", "0", "1", "2", "勇士", "12", "s1", "一区")
        }
        assertEquals(1014, paid.getInt("event"))
        val charge = server.requests.last()
        assertEquals("/api/user_charge", charge.path)
        // number is pay2's tenth argument, 2.
        assertEquals(listOf("2", token), listOf(charge.params["number"], charge.header("access-token")))
        // The payment's role takes r1001 from pay2 but vip, party and create time from the type-3
        // report, with its empty party shown as 无.
        val role = Payment.getInstance().gameRoleInfo
        assertEquals(listOf("r1001", "5", "无", "1700000003"), listOf(role.gameRoleID, role.vipLevel, role.partyName, role.roleCreateTime))
        // A cancel from the pay notifier answers 1016, and with payment turned off the next pay
        // answers 1015.
        assertEquals(1016, event("pay") { QuickSDK.getInstance().payNotifier.onCancel("x") }.getInt("event"))
        Payment.setPaid(false)
        assertEquals(1015, event("pay") { sdk.pay("p1", "月卡", "", "6", "r1001", "cp-2", "60", "0", "1") }.getInt("event"))

        sdk.feedBack("a9")
        val web = shadowOf(game).nextStartedActivity
        assertEquals(WebOActivity::class.java.name, web.component!!.className)
        assertEquals("${server.baseUrl}/page/user_customer", web.getStringExtra("url"))
        val page = Robolectric.buildActivity(WebOActivity::class.java, web).setup().get()
        val url = shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        // The feedback URL carries the channel, the given account id and r4, the role id of the
        // last report.
        assertTrue(url, url.contains("&channel=boran&account_id=a9&role_id=r4&role_name="))
        sdk.updateApp("https://sdk.test/app.apk")
        val update = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://sdk.test/app.apk", update.action to update.dataString)
        sdk.setYybZoneId("7")
        // The zone id is stored as the int 7 in the game_sdk_cache preferences.
        assertEquals(7, app.getSharedPreferences("game_sdk_cache", 0).getInt("yyb_zoneId", 0))

        // Switching logs the player out, and logout after a fresh login does the same with 1009.
        assertEquals(1006, event("account") { sdk.switchAccount() }.getInt("event"))
        assertFalse(SDKAPI.instance.isLogin())
        assertEquals(1003, event("account") { sdk.login() }.getInt("event"))
        assertEquals(1009, event("account") { sdk.logout() }.getInt("event"))
        assertFalse(SDKAPI.instance.isLogin())

        // The back key is consumed and answers exit with 1011; destroying the Activity then
        // forwards onDestroy.
        assertEquals(1011, event("exit") { assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) }.getInt("event"))
        controller.destroy()
        assertEquals("onDestroy", calls.last())
        server.stop()
    }
}
