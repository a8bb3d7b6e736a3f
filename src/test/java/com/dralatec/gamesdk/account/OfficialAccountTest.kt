/*
 * Drives one official-package session, started with a "taptap" channel in the APK, through TapTap
 * login, account switch, logout, history login, user-center links and exit, checking the account
 * event code of each step. Helpers wrap a single action in a wait for the named Unity callback and
 * read its JSON reply. The test runs as one ordered script, because each step relies on the login
 * state left by the one before.
 */
package com.dralatec.gamesdk.account

import android.content.DialogInterface
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.dralatec.gamesdk.account.OfficialApp.activity
import com.dralatec.gamesdk.account.OfficialApp.await
import com.dralatec.gamesdk.account.OfficialApp.event
import com.dralatec.gamesdk.account.OfficialApp.next
import com.dralatec.gamesdk.account.OfficialApp.sdk
import com.dralatec.gamesdk.account.OfficialApp.server
import com.dralatec.gamesdk.account.OfficialApp.token
import com.dralatec.gamesdk.account.OfficialApp.uid
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_ui.activity.WebOActivity
import com.dralatec.gamesdk.module.account.dialog.LoginHistoryDialog
import com.dralatec.gamesdk.module.account.dialog.LoginTapDialog
import com.dralatec.gamesdk.testing.Harness.reply
import com.dralatec.gamesdk.testing.Harness.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OfficialAccountTest {

    /**
     * Replies arrive as strings, so login status is compared with "false" rather than a Boolean.
     */
    private fun isLogin() = reply("OnIsLogin") { sdk.isLogin("OnIsLogin") }

    /**
     * Checks that the user center opens the web page at the test server's user_center path, then
     * feeds link to that page's WebViewClient: the link must be taken over (true returned) and the
     * page must close itself.
     */
    private fun userCenter(link: String) {
        sdk.userCenter()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("${server.baseUrl}/page/user_center", intent.getStringExtra("url"))
        val web = Robolectric.buildActivity(WebOActivity::class.java, intent).setup().get()
        val view = web.findViewById<WebView>(R.id.web_view)
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, link))
        assertTrue(web.isFinishing)
    }

    private fun historyLogin() = next {
        sdk.login()
        await<LoginHistoryDialog>().tap(R.id.iv_login)
    }

    /**
     * Shows the exit AlertDialog, presses button and returns the event sent to OnExit; the test
     * expects 1012 for the negative button and 1011 for the positive one.
     */
    private fun exit(button: Int) = next("OnExit") {
        sdk.exit()
        await<AlertDialog>().getButton(button).performClick()
    }.getInt("event")

    @Test
    fun accountActions() {
        OfficialApp.start("taptap")
        sdk.login()
        val tapDialog = await<LoginTapDialog>()
        tapDialog.tap(R.id.ll_tap)
        // Tapping the TapTap entry before agreeing only shows the agreement toast; closing the
        // dialog then reports 1005.
        assertEquals("请阅读并同意相关协议和政策条款", ShadowToast.getTextOfLatestToast())
        assertEquals(1005, event { tapDialog.tap(R.id.fl_close) })
        sdk.login()
        val agreed = await<LoginTapDialog>()
        // Agreeing first lets the same tap complete the login with 1003.
        agreed.tap(R.id.tv_agree)
        val login = next { agreed.tap(R.id.ll_tap) }
        assertEquals(1003, login.getInt("event"))
        val uid = login.uid()

        // The switch finishes after a delay, hence the two-second idle of the main looper before
        // the 1006 reply is read.
        assertEquals(1006, event {
            sdk.switchAccount()
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        })
        assertEquals("false", isLogin())
        // Logging out while the switch has already left no one signed in gives 1010, unlike the
        // 1009 after a live login further down.
        assertEquals(1010, event { sdk.logout() })

        val checked = historyLogin()
        assertEquals(1003, checked.getInt("event"))
        assertEquals(uid, checked.uid())
        // Logging in again from history keeps the uid but issues a new token.
        assertNotEquals(login.token(), checked.token())

        // The new-token link replaces the stored token, and the next login returns the cached
        // account without any dialog being tapped.
        userCenter("gamesdk://new-token")
        assertEquals("new-token", reply("OnToken") { sdk.getUserToken("OnToken") })
        val cached = next { sdk.login() }
        assertEquals(1003, cached.getInt("event"))
        assertEquals(uid, cached.uid())
        assertEquals("new-token", cached.token())

        // The logoff link ends the session with 1031, carrying the account as it was, including
        // the token set from the user center.
        val logoff = next {
            userCenter("gamesdk://logoff")
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        }
        assertEquals(1031, logoff.getInt("event"))
        assertEquals(uid, logoff.uid())
        assertEquals("new-token", logoff.token())
        assertEquals("false", isLogin())

        assertEquals(1003, historyLogin().getInt("event"))
        assertEquals(1009, event { sdk.logout() })
        assertEquals("false", isLogin())
        // The later logout also clears the TapTap login flag.
        assertFalse(BaseCache.isTapTapLogin)

        assertEquals(1012, exit(DialogInterface.BUTTON_NEGATIVE))
        assertEquals(1011, exit(DialogInterface.BUTTON_POSITIVE))
    }
}
