package com.dralatec.gamesdk.example

import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.module.account.dialog.LoginRealNameHintDialog
import com.dralatec.gamesdk.plugin.one.OnePlugin
import com.dralatec.gamesdk.testing.Harness
import com.dralatec.gamesdk.testing.Harness.tap
import com.dralatec.gamesdk.testing.Harness.type
import com.dralatec.gamesdk.unity.GameActivity
import com.dralatec.gamesdk.unity.UnityGameSDKAPI
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The official package: the same app built without the channel module, so the SDK's own login,
 * payment, user center and exit dialogs answer. Does Unity's and the player's part and no more,
 * against the server stand-in. Each reply prints as a `UnitySendMessage <object> <method> <message>` line.
 * Run: mvn test -Dtest=OfficialAppExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class OfficialAppExample {

    @Test
    fun run() {
        val server = Harness.startServer()
        // A build without the channel module has no sdk_channel meta-data.
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
            .applicationInfo!!.metaData.remove("sdk_channel")
        // Nor the QuickSDK splash: the launcher opens the game's activity.
        val game = Robolectric.buildActivity(GameActivity::class.java, Intent("HHHY.MAIN")).setup().get()
        println("currentActivity ${UnityPlayer.currentActivity.javaClass.simpleName}")

        val sdk = UnityGameSDKAPI.instance
        sdk.gameObjectName = "GameSDK"
        sdk.unityPrivacyCallbackName = "OnPrivacy"
        sdk.unityInitCallbackName = "OnInit"
        sdk.unityAccountCallbackName = "OnAccount"
        sdk.unityPayCallbackName = "OnPay"
        sdk.unityExitCallbackName = "OnExit"

        println("-- privacy")
        sdk.showPrivacyDialog()
        ShadowLooper.idleMainLooper()
        Harness.click(R.id.tv_sure)

        println("-- init")
        sdk.init("1001", "example-game-key")
        Harness.nextMessage("OnInit")
        sdk.isOfficial("OnIsOfficial")

        println("-- login view")
        // On the one-key login page the player picks phone code login.
        OnePlugin.choice = "phone"
        sdk.login()
        ShadowLooper.idleMainLooper()
        val codeDialog = Harness.latestDialog()!!
        println("shown ${codeDialog.javaClass.simpleName}")

        println("-- phone code login")
        val phone = "13800138000"
        codeDialog.tap(R.id.cb_agree)
        codeDialog.type(R.id.et_phone, phone)
        codeDialog.tap(R.id.tv_time)
        val time = codeDialog.findViewById<TextView>(R.id.tv_time)
        Harness.idleUntil { time.text.endsWith("s") }
        // The player reads the code from the SMS.
        val code = server.lastSmsCode(phone)!!
        println("sms code $code, countdown ${time.text}")
        codeDialog.type(R.id.et_code, code)
        codeDialog.tap(R.id.iv_login)
        Harness.idleUntil { Harness.latestDialog() is LoginRealNameHintDialog }

        println("-- real-name verification")
        println("shown ${Harness.latestDialog()!!.javaClass.simpleName}")
        Harness.click(R.id.tv_goto)
        val realName = Harness.latestDialog()!!
        println("shown ${realName.javaClass.simpleName}")
        realName.type(R.id.et_name, "王小明")
        realName.type(R.id.et_idNum, "110101199003074514")
        realName.tap(R.id.tv_auth)
        Harness.nextMessage("OnAccount")

        println("-- pay dialog")
        sdk.pay2("p6", "月卡", "30天月卡", "6", "r1001", "cp-order-1", "60", "0", "1", "1", "星河勇士", "12", "s1", "一区")
        ShadowLooper.idleMainLooper()
        val payDialog = Harness.latestDialog()!!
        println("shown ${payDialog.javaClass.simpleName}: ${payDialog.findViewById<TextView>(R.id.tv_title).text} " +
            payDialog.findViewById<TextView>(R.id.tv_price).text)
        payDialog.tap(R.id.tv_pay)
        // The order is made, the dialog steps aside for Alipay, which answers unpaid.
        Harness.idleUntil { !payDialog.isShowing }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        println("shown again ${payDialog.isShowing}: ${payDialog.findViewById<TextView>(R.id.ll_hint).text}")
        payDialog.tap(R.id.fl_close)
        Harness.nextMessage("OnPay", 0)

        println("-- user center")
        sdk.userCenter()
        ShadowLooper.idleMainLooper()
        val page = shadowOf(game).nextStartedActivity
        println("started ${page.component?.shortClassName} ${page.getStringExtra("url")}")

        println("-- exit dialog")
        sdk.exit()
        ShadowLooper.idleMainLooper()
        val exitDialog = Harness.latestDialog() as AlertDialog
        val sure = exitDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        println("shown AlertDialog, pressing ${sure.text}")
        sure.performClick()
        // Only what is due now runs: the kill 500 ms later never does.
        Harness.nextMessage("OnExit", 0)
        server.stop()
    }
}
