/*
 * Drives the shipped channel build end to end in Robolectric, playing only Unity's side against
 * the local server from Harness. The splash runs first, and its next started intent opens
 * GameActivity. The callback names are then set on the shared UnityGameSDKAPI instance, because
 * every reply is addressed to that object and those method names. Privacy consent comes before
 * init, and init before login. The queries, payments, share, page launches and account calls then
 * run in order, each waiting on Harness for the reply it names or idling the main looper for work
 * posted there.
 */
package com.dralatec.gamesdk.example

import android.content.Intent
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.channel.quick.SplashActivity
import com.dralatec.gamesdk.testing.Harness
import com.dralatec.gamesdk.unity.GameActivity
import com.dralatec.gamesdk.unity.UnityGameSDKAPI
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The app as shipped (QuickSDK channel): does Unity's part and no more, against the server
 * stand-in. Each reply prints as a `UnitySendMessage <object> <method> <message>` line.
 * Run: mvn test -Dtest=QuickAppExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class QuickAppExample {

    @Test
    fun run() {
        val server = Harness.startServer()
        // The launcher: the splash ends in HHHY.MAIN, which opens the game's activity.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advances the main looper's clock by two seconds, so the splash's delayed work runs and
        // records the activity it starts.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val next: Intent = shadowOf(splash).nextStartedActivity
        println("started ${next.action}")
        // Building the game activity from that intent makes it UnityPlayer.currentActivity, which
        // the print below and the started helper rely on.
        Robolectric.buildActivity(GameActivity::class.java, next).setup()
        println("currentActivity ${UnityPlayer.currentActivity.javaClass.simpleName}")

        val sdk = UnityGameSDKAPI.instance
        sdk.gameObjectName = "GameSDK"
        sdk.unityPrivacyCallbackName = "OnPrivacy"
        sdk.unityInitCallbackName = "OnInit"
        sdk.unityAccountCallbackName = "OnAccount"
        sdk.unityPayCallbackName = "OnPay"
        sdk.unityShareCallbackName = "OnShare"
        sdk.unityExitCallbackName = "OnExit"

        sdk.showPrivacyDialog()
        ShadowLooper.idleMainLooper()
        // The player agrees in the dialog.
        Harness.click(R.id.tv_sure)

        sdk.init("1001", "example-game-key")
        Harness.nextMessage("OnInit")

        sdk.login()
        Harness.nextMessage("OnAccount")

        sdk.isLogin("OnIsLogin")
        sdk.getUserToken("OnToken")
        sdk.isOfficial("OnIsOfficial")
        sdk.getChannelId("OnChannelId")
        sdk.isSupportSwitchAccount("OnSupportSwitch")
        sdk.getVersion("OnVersion")
        sdk.getDeviceInfo("OnDeviceInfo")
        Harness.nextMessage("OnDeviceInfo", 0)
        sdk.getFeedBackUnReadNum("OnUnread")
        Harness.nextMessage("OnUnread", 0)

        sdk.reportData("1", "r1001", "星河勇士", "12", "战士", "1700000000", "3", "星河公会", "888", "12000", "s1", "一区", "第一章")
        ShadowLooper.idleMainLooper()

        sdk.pay2("p1", "月卡", "30天月卡", "30.00", "r1001", "cp-order-1", "300", "0", "1", "2", "星河勇士", "12", "s1", "一区")
        Harness.nextMessage("OnPay")
        // This order and the next carry a price that is not a number and an empty first argument;
        // no reply is awaited, and the looper is only idled afterwards.
        sdk.pay2("p1", "月卡", "30天月卡", "abc", "r1001", "cp-order-2", "300", "0", "1", "1", "星河勇士", "12", "s1", "一区")
        sdk.pay2("", "月卡", "30天月卡", "6", "r1001", "cp-order-3", "300", "0", "1", "1", "星河勇士", "12", "s1", "一区")
        ShadowLooper.idleMainLooper()

        sdk.share("QQ", "https://sdk.example/game", "https://sdk.example/icon.png", "星河", "一起来玩")
        ShadowLooper.idleMainLooper()
        val game = UnityPlayer.currentActivity
        // Idles the looper, takes the next activity the game activity started, and prints its
        // short class name (or its action) and its url extra (or its data string); with nothing
        // started, both print as null.
        fun started(job: String) {
            ShadowLooper.idleMainLooper()
            val intent = shadowOf(game).nextStartedActivity
            println("$job -> ${intent?.component?.shortClassName ?: intent?.action} ${intent?.getStringExtra("url") ?: intent?.dataString}")
        }
        sdk.userCenter()
        started("userCenter")
        sdk.feedBack()
        started("feedBack")
        sdk.feedBack("a1001")
        started("feedBack(a1001)")
        sdk.updateApp("https://sdk.example/download")
        started("updateApp")
        sdk.setDebug(true)
        sdk.isLogin("OnIsLogin")
        ShadowLooper.idleMainLooper()
        // Prints only the last line of the newest logcat entry whose tag starts with GameSDK.
        println("setDebug -> logcat ${ShadowLog.getLogs().lastOrNull { it.tag.startsWith("GameSDK") }?.msg?.lines()?.last()}")
        sdk.setYybZoneId("7")
        ShadowLooper.idleMainLooper()
        // Reads the stored zone id back from the game_sdk_cache preferences; -1 means nothing was
        // stored.
        println("setYybZoneId -> ${game.getSharedPreferences("game_sdk_cache", 0).getInt("yyb_zoneId", -1)}")

        // Counting the OnAccount replies already received gives the switch, login and logout below
        // the values account, account + 1 and account + 2 to wait on, one per call.
        val account = Harness.messages("OnAccount").size
        sdk.switchAccount()
        Harness.nextMessage("OnAccount", account)
        sdk.login()
        Harness.nextMessage("OnAccount", account + 1)
        sdk.logout()
        Harness.nextMessage("OnAccount", account + 2)

        sdk.exit()
        Harness.nextMessage("OnExit", 0)
        server.stop()
    }
}
