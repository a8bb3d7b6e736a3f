package com.weltania.android.example

import android.app.Activity
import com.weltania.android.bean.WeltaNiaPay
import com.weltania.android.bean.WeltaNiaRole
import com.weltania.android.bean.WeltaNiaState
import com.weltania.android.platform.YouXiangChuanMeiChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The weltania channel: does the platform's part and no more. Hands the channel an Activity and a
 * state, runs each step through the base class and prints the state the step wrote.
 * Run: mvn test -Dtest=WeltaniaExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class WeltaniaExample {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val channel = YouXiangChuanMeiChannel()
        channel.attach(activity)
        val state = WeltaNiaState()

        channel.protocol(state)
        println("after protocol: $state")
        channel.init(state)
        println("after init: $state")
        channel.login(state, false)
        println("after login: $state")
        val role = WeltaNiaRole("r1001", "星河勇士", "12", "3", "s1", "一区", WeltaNiaRole.RoleEvent.online)
        channel.upRole(state, role)
        println("after role report: $state")
        channel.payment(state, WeltaNiaPay("cp-order-1", "648", "p648", "钻石", "6480钻石", "钻石", "ext-1", role))
        println("after payment: $state")
        channel.logout(state)
        println("after logout: $state")
        channel.exit(state)
        println("after exit: $state")
    }
}
