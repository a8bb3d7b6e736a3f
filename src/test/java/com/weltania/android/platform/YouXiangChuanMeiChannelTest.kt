/*
 * Checks the YouXiangChuanMei channel against ZenroTorManager. Each channel call gets a
 * WeltaNiaState, and the test reads back the flags and values the channel set on it, plus what was
 * handed to ZenroTor through lastRole and lastPay. The channel is attached to an activity built
 * for each test, and unpay resets the static ZenroTorManager.paid after every test so a paid
 * result does not carry over.
 */
package com.weltania.android.platform

import android.app.Activity
import com.weltania.android.bean.WeltaNiaPay
import com.weltania.android.bean.WeltaNiaRole
import com.weltania.android.bean.WeltaNiaState
import com.zenrotor.gamesdk.ZenroTorManager
import com.zenrotor.gamesdk.listener.OnLoginListener
import com.zenrotor.gamesdk.model.LoginErrorMsg
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YouXiangChuanMeiChannelTest {
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private val channel: WeltaNiaChannel = YouXiangChuanMeiChannel().apply { attach(controller.get()) }
    private val state = WeltaNiaState()
    private val zenroTor = ZenroTorManager.getInstance()

    private fun role(event: WeltaNiaRole.RoleEvent) = WeltaNiaRole("r1", "勇士", "12", "3", "s1", "一区", event)

    @After
    fun unpay() {
        ZenroTorManager.paid = false
    }

    @Test
    fun protocolAndInit() {
        channel.protocol(state)
        assertTrue(state.isProtocolAccepted && state.isInitialized)
        val init = WeltaNiaState()
        channel.init(init)
        assertTrue(init.isInitialized)
        val failed = WeltaNiaState()
        // A channel that was never attached to an activity fails init.
        YouXiangChuanMeiChannel().init(failed)
        assertFalse(failed.isInitialized)
    }

    @Test
    fun loginGivesMemberIdAndKeepsError() {
        channel.login(state, true)
        assertNotNull(state.uid)
        val error = LoginErrorMsg()
        val field = ZenroTorManager::class.java.getDeclaredField("loginListener").apply { isAccessible = true }
        (field.get(zenroTor) as OnLoginListener).loginError(error)
        assertSame(error, state.loginError)
    }

    @Test
    fun roleReportedForEachEvent() {
        WeltaNiaRole.RoleEvent.values().forEachIndexed { i, event ->
            val reported = WeltaNiaState()
            channel.upRole(reported, role(event))
            assertTrue(reported.isRoleReported)
            val sent = zenroTor.lastRole
            // The role event is sent as its enum position plus one, and the level and VIP strings
            // are sent as the numbers 12 and 3.
            assertEquals(listOf(i + 1, 12, 3), listOf(sent.event, sent.role_level, sent.role_vip))
        }
        val refused = WeltaNiaState()
        // A role with an empty id is not reported, yet the state's role must still be the same
        // object as ZenroTor's lastRole.
        channel.upRole(refused, WeltaNiaRole("", "勇士", "12", "3", "s1", "一区", WeltaNiaRole.RoleEvent.other))
        assertFalse(refused.isRoleReported)
        assertSame(zenroTor.lastRole, refused.role)
    }

    @Test
    fun paymentInYuanWithRoleEvent5() {
        val pay = WeltaNiaPay("o1", "648", "p1", "礼包", "", "元宝", "ext", role(WeltaNiaRole.RoleEvent.online))
        channel.payment(state, pay)
        assertSame(pay, state.pay)
        assertFalse(state.isPaid)
        val sent = zenroTor.lastPay
        // The price is divided by 100, so "648" becomes 6.48, and the role goes along with event 5
        // for online.
        assertEquals(6.48f, sent.product_price, 0f)
        assertEquals(listOf(5, 12, 3), listOf(sent.role.event, sent.role.role_level, sent.role.role_vip))
        // The first payment leaves isPaid false; once paid is set, a second call marks the state
        // paid.
        ZenroTorManager.paid = true
        channel.payment(state, pay)
        assertTrue(state.isPaid)
    }

    @Test
    fun logoutSwitchesAccountAndExitLogsOut() {
        channel.logout(state)
        assertTrue(state.isLoggedOut)
        // Logout keeps the uid, while exit clears it.
        assertNotNull(state.uid)
        val exit = WeltaNiaState()
        channel.exit(exit)
        assertTrue(exit.isExited)
        assertNull(exit.uid)
    }

    @Test
    fun destroyedActivityRecyclesZenroTor() {
        // Once the activity is destroyed, login no longer sets a uid.
        controller.destroy()
        channel.login(state, true)
        assertNull(state.uid)
    }
}
