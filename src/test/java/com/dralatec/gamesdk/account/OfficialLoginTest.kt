/*
 * Walks one official-package player through every login route in a single ordered test: a stale
 * history entry, one-key login, real-name checks, SMS code, password, TapTap, account cancellation
 * and removing saved accounts. Each route is picked by setting OnePlugin.choice before login and
 * tapping through the dialogs, while the test reads back the event code sent to OnAccount, the
 * login_type of each /api/login request and the saved player_list. The list assertions show saved
 * accounts ordered newest login first, with a returning account moved to the front instead of
 * added twice.
 */
package com.dralatec.gamesdk.account

import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.dralatec.gamesdk.account.OfficialApp.await
import com.dralatec.gamesdk.account.OfficialApp.event
import com.dralatec.gamesdk.account.OfficialApp.next
import com.dralatec.gamesdk.account.OfficialApp.post
import com.dralatec.gamesdk.account.OfficialApp.sdk
import com.dralatec.gamesdk.account.OfficialApp.server
import com.dralatec.gamesdk.account.OfficialApp.token
import com.dralatec.gamesdk.account.OfficialApp.uid
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache
import com.dralatec.gamesdk.module.account.dialog.LoginCancelUserHintDialog
import com.dralatec.gamesdk.module.account.dialog.LoginCaptchaDialog
import com.dralatec.gamesdk.module.account.dialog.LoginCodeDialog
import com.dralatec.gamesdk.module.account.dialog.LoginHistoryDialog
import com.dralatec.gamesdk.module.account.dialog.LoginPwdDialog
import com.dralatec.gamesdk.module.account.dialog.LoginRealNameDialog
import com.dralatec.gamesdk.module.account.dialog.LoginRealNameFailDialog
import com.dralatec.gamesdk.module.account.dialog.LoginRealNameHintDialog
import com.dralatec.gamesdk.plugin.one.OnePlugin
import com.dralatec.gamesdk.testing.Harness
import com.dralatec.gamesdk.testing.Harness.tap
import com.dralatec.gamesdk.testing.Harness.type
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OfficialLoginTest {
    private val phone = "13800000001"

    /**
     * Reads the saved accounts in stored order and keeps only their plat_uid values.
     */
    private fun players() = JSONArray(SharePreferencesCache.getString("player_list"))
        .let { list -> List(list.length()) { list.getJSONObject(it).getString("plat_uid") } }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun logins() = server.requests.filter { it.path == "/api/login" }

    private fun history(choice: String? = null): LoginHistoryDialog {
        OnePlugin.choice = choice
        sdk.login()
        return await()
    }

    private fun oneKey(choice: String?) = history(choice).tap(R.id.tv_other)

    private fun realName(idNum: String) {
        await<LoginRealNameHintDialog>().tap(R.id.tv_goto)
        val dialog = await<LoginRealNameDialog>()
        dialog.type(R.id.et_name, "张三")
        dialog.type(R.id.et_idNum, idNum)
        dialog.tap(R.id.tv_auth)
    }

    /**
     * Builds the row view straight from the adapter with no recycled view, so it reflects the list
     * as it is now, including after deletions.
     */
    private fun row(dialog: LoginHistoryDialog, index: Int): View =
        dialog.findViewById<ListView>(R.id.lv)!!.let { it.adapter.getView(index, null, it) }

    private fun pwdLogin() {
        oneKey("pwd")
        val dialog = await<LoginPwdDialog>()
        dialog.type(R.id.et_account, phone)
        dialog.type(R.id.et_pwd, "secret1")
        dialog.tap(R.id.tv_login)
    }

    @Test
    fun loginView() {
        OfficialApp.start()
        // A saved account with a stale token, which sends the first login down the expired-account
        // path.
        SharePreferencesCache.putString("player_list", """[{"access_token":"stale","id_verify":1,"plat_uid":"90000001","mobile":"13900000009"}]""")

        val ali = next {
            history("ali").tap(R.id.iv_login)
            realName("110101199001010011")
        }
        // The stale entry gives the expired-account toast and is replaced: the list holds only the
        // new account, and exactly one /api/login request, with login_type 6, was made.
        assertEquals(1003, ali.getInt("event"))
        assertEquals("账号已过期，请登录其他账号", toast())
        assertEquals(listOf(ali.uid()), players())
        assertEquals("6", logins().single().params["login_type"])
        assertEquals(1009, event { sdk.logout() })

        // The count taken here shows that the failed real-name check below, made with a different
        // ID number, sends nothing to OnAccount.
        val messages = Harness.messages("OnAccount").size
        oneKey(null)
        realName("110101202001010011")
        await<LoginRealNameFailDialog>()
        assertEquals("3", logins().last().params["login_type"])
        assertEquals(listOf(ali.uid()), players())
        // Besides sending no callback, the failed attempt leaves the saved list unchanged even
        // though it made a login request with login_type 3.
        assertEquals(messages, Harness.messages("OnAccount").size)

        val one = next {
            oneKey(null)
            realName("110101199001010011")
        }.uid()
        assertEquals(1009, event { sdk.logout() })
        // A second one-key login returns the same uid with no real-name dialog, so the check is
        // not repeated once passed.
        assertEquals(one, next { oneKey(null) }.uid())
        assertEquals(1009, event { sdk.logout() })
        val shown = history("phone")
        val number = OnePlugin.phoneNumber
        // With choice "phone", the dialog shows OnePlugin.phoneNumber, and so does the first saved
        // row, the one-key account.
        assertEquals(number, shown.findViewById<TextView>(R.id.tv_phone)!!.text.toString())
        assertEquals(number, row(shown, 0).findViewById<TextView>(R.id.tv_item).text.toString())
        shown.tap(R.id.tv_other)
        val code = await<LoginCodeDialog>()
        // Each guard shows its toast and stops: sending a code before agreeing, logging in with no
        // phone, then logging in with no code.
        code.tap(R.id.tv_time)
        assertEquals("请阅读并同意相关协议和政策条款", toast())
        code.tap(R.id.ll_agree)
        code.tap(R.id.iv_login)
        assertEquals("请输入手机号", toast())
        code.type(R.id.et_phone, phone)
        code.tap(R.id.tv_time)
        assertTrue(Harness.idleUntil(30_000) { server.lastSmsCode(phone) != null })
        code.tap(R.id.iv_login)
        assertEquals("请输入验证码", toast())
        // A second send brings up the captcha dialog; closing it leaves four /api/login requests,
        // so none of the code-dialog taps so far reached login.
        code.tap(R.id.tv_time)
        await<LoginCaptchaDialog>().tap(R.id.fl_close)
        assertEquals(4, logins().size)
        code.type(R.id.et_code, server.lastSmsCode(phone)!!)
        val phoneLogin = next {
            code.tap(R.id.iv_login)
            realName("110101199001010011")
        }
        assertEquals(1003, phoneLogin.getInt("event"))
        val p = phoneLogin.uid()
        assertEquals(listOf(p, one, ali.uid()), players())

        // Gives the phone account a password through the server's page, for the password logins
        // later.
        post("/api/setpassword", phoneLogin.token(), "password", "secret1")
        assertEquals(1009, event { sdk.logout() })
        // Closing the history dialog or the password dialog each reports 1005.
        assertEquals(1005, event { history().tap(R.id.fl_close) })
        assertEquals(1005, event {
            oneKey("pwd")
            await<LoginPwdDialog>().tap(R.id.fl_close)
        })

        val tapLogin = next { oneKey("tap") }
        assertEquals(1003, tapLogin.getInt("event"))
        val t = tapLogin.uid()
        assertEquals(listOf(t, p, one, ali.uid()), players())
        assertEquals(1009, event { sdk.logout() })

        // The phone account applies for cancellation; picking it from history (row 1, behind the
        // TapTap account) shows the cancel hint, and closing that hint ends with 1031 carrying the
        // phone account's token.
        post("/api/canceluser", phoneLogin.token(), "action", "apply")
        val picked = history()
        row(picked, 1).performClick()
        picked.tap(R.id.iv_login)
        val logoff = next { await<LoginCancelUserHintDialog>().tap(R.id.tv_close) }
        assertEquals(1031, logoff.getInt("event"))
        assertEquals(phoneLogin.token(), logoff.token())

        pwdLogin()
        // Going on from the hint withdraws the cancellation, reported as 1005 with a success
        // toast, and the next password login goes through with the phone uid, moved back to the
        // front of the list.
        assertEquals(1005, event { await<LoginCancelUserHintDialog>().tap(R.id.tv_goto) })
        assertEquals("终止注销成功", toast())

        val pwd = next { pwdLogin() }
        assertEquals(1003, pwd.getInt("event"))
        assertEquals(p, pwd.uid())
        assertEquals(listOf(p, t, one, ali.uid()), players())

        assertEquals(1009, event { sdk.logout() })
        val list = history("phone")
        row(list, 1).findViewById<View>(R.id.iv_item).performClick()
        assertEquals(listOf(p, one, ali.uid()), players())
        // Deleting from the highest index down keeps each remaining index pointing at the entry it
        // had; once the list is empty the code dialog appears and closing it reports 1005.
        for (i in 2 downTo 0) row(list, i).findViewById<View>(R.id.iv_item).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1005, event { await<LoginCodeDialog>().tap(R.id.fl_close) })
        assertEquals(emptyList<String>(), players())
    }
}
