package com.dralatec.gamesdk.rules

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.net.CanOkHttp
import com.dralatec.gamesdk.common.utils_base.parse.channel.ChannelLoader
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache
import com.dralatec.gamesdk.common.utils_business.config.KeyConfig
import com.dralatec.gamesdk.module.account.AccountManager
import com.dralatec.gamesdk.testing.Harness
import com.dralatec.gamesdk.unity.GameActivity
import com.dralatec.gamesdk.unity.UnityGameSDKAPI
import com.quicksdk.QuickSDK
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class SessionRulesTest {
    private val sdk = UnityGameSDKAPI.instance

    /**
     * Skips the first from messages, then writes each one as its event followed by the account's
     * access_token when an account object is present, or by msg otherwise.
     */
    private fun events(method: String, from: Int) =
        Harness.messages(method).drop(from).map { JSONObject(it).run { "${getInt("event")} ${optJSONObject("account")?.getString("access_token") ?: getString("msg")}" } }

    /**
     * Reads a private listener field of the loaded channel by reflection, so the test can fire its
     * callbacks directly.
     */
    @Suppress("UNCHECKED_CAST")
    private fun channelListener(name: String) = ChannelLoader.get(UnityPlayer.currentActivity).channel!!.let { channel ->
        channel.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(channel) as CallBackListener<HashMap<String, Any?>>
    }

    @Test
    fun sessionThroughBackupLine() {
        // Binds a free port and closes it at once, giving a port nothing listens on.
        val dead = ServerSocket(0).use { it.localPort }
        val server = Harness.startServer()
        SharePreferencesCache.putString(KeyConfig.SDK_API_CONFIG, server.configJson(listOf("127.0.0.1:${server.port}"), "http://127.0.0.1:$dead"))
        Robolectric.buildActivity(GameActivity::class.java, Intent("HHHY.MAIN")).setup()
        sdk.gameObjectName = "GameSDK"
        sdk.unityInitCallbackName = "OnInit"
        sdk.unityAccountCallbackName = "OnAccount"
        sdk.unityPayCallbackName = "OnPay"
        sdk.unityExitCallbackName = "OnExit"
        sdk.init("1001", "key")
        Harness.nextMessage("OnInit")
        sdk.login()
        Harness.nextMessage("OnAccount")
        // Login must still succeed with 1003 through the backup line, carrying a token made of
        // word characters.
        assertTrue(events("OnAccount", 0).single().matches(Regex("1003 \\w+")))

        val account = Harness.messages("OnAccount").size
        val mapped = mapOf(
            "101 1000" to "1006 tk", "101 1002" to "1008 ", "101 1001" to "1007 ",
            "102 1000" to "1009 ", "102 1001" to "1010 ", "104 1001" to "1031 tk"
        )
        // Each key is "event code". For example, 101 with 1000 must reach Unity as 1006 with token
        // tk, while 1002 and 1001 give 1008 and 1007 with an empty msg even though "m" is passed.
        mapped.keys.forEach {
            val (event, code) = it.split(" ").map(String::toInt)
            AccountManager.getInstance().callBackToProject(event, code, LoginBean("tk", 1, "u1"), "m")
        }
        assertEquals(mapped.values.toList(), events("OnAccount", account))

        fun pay(price: String, id: String = "p1", name: String = "Gold", order: String = "o1", num: String = "1", env: String = "1", desc: String = "") =
            sdk.pay2(id, name, desc, price, "r1", order, "60", env, "2", num, "Hero", "9", "s1", "S1")
        pay("abc")
        pay("0.005")
        pay("6", id = "")
        pay("6", name = "")
        pay("6", order = "")
        // These replies arrive at once, in call order: "abc" and 0.005 both fail the one-fen
        // minimum, followed by the empty product id, the empty name and the empty order id.
        assertEquals(
            listOf("金额不能低于1分钱", "金额不能低于1分钱", "产品ID不能为空", "商品名不能为空", "订单号不能为空").map { "1015 $it" },
            events("OnPay", 0)
        )
        // Passes validation. The server gets amount 1999, the name and desc with % and & stripped,
        // number 0 sent as 1 and env "x" sent as 0.
        pay("19.99", name = "Gold%Pack&", desc = "100%&gems", num = "0", env = "x")
        // Waits for the sixth OnPay message, which is at index 5.
        Harness.nextMessage("OnPay", 5)
        pay("0.01", num = "-3")
        Harness.nextMessage("OnPay", 6)
        // 9.999 is sent as amount 999, so the fraction of a fen is dropped rather than rounded up
        // to 1000.
        pay("9.999", num = "5")
        Harness.nextMessage("OnPay", 7)
        QuickSDK.getInstance().payNotifier.onCancel("o1")
        channelListener("payCallBackListener").onFailure(1004, "")
        // Each of the three unpaid orders gives 1015; Quick's cancel notifier gives 1016, and an
        // injected 1004 failure on the channel's pay listener gives 1017.
        assertEquals(listOf("1015 订单未支付", "1015 订单未支付", "1015 订单未支付", "1016 用户取消", "1017 支付完成"), events("OnPay", 5))
        assertEquals(
            listOf("1999 GoldPack 100gems 1 0", "1 Gold Gold 1 1", "999 Gold Gold 5 1"),
            server.requests.filter { it.path == "/api/user_charge" }.map { it.params.run { "${get("amount")} ${get("product_name")} ${get("product_desc")} ${get("number")} ${get("env_type")}" } }
        )

        val exitNotifier = QuickSDK.getInstance().exitNotifier
        // exit runs while the notifier is cleared, and the notifier is put back afterwards so it
        // can receive the failure that follows.
        QuickSDK.getInstance().setExitNotifier(null)
        sdk.exit()
        QuickSDK.getInstance().setExitNotifier(exitNotifier)
        val exit = channelListener("exitCallBackListener")
        exit.onFailure(1002, "")
        exitNotifier.onFailed("x", "")
        exit.onFailure(1005, "")
        (Harness.latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Harness.nextMessage("OnExit", 2)
        // These steps send exactly three OnExit messages, and take(4) compares only their event
        // codes.
        assertEquals(listOf("1012", "1013", "1012"), events("OnExit", 0).map { it.take(4) })

        // Only the backup line receives traffic: one login and three charges, with none of the
        // five rejected payments reaching the server.
        assertEquals(listOf("/api/login", "/api/user_charge", "/api/user_charge", "/api/user_charge"), server.requests.map { it.path })
        server.requests.forEach { request ->
            assertEquals(CanOkHttp.userAgent, request.header("User-Agent"))
            // Authorization must equal the path followed by the sorted, non-empty params written
            // as &keyvalue, and User-Agent must match CanOkHttp's.
            assertEquals(
                request.path + request.params.toSortedMap().filterValues { it.isNotEmpty() }.map { "&${it.key}${it.value}" }.joinToString(""),
                request.header("Authorization")
            )
        }
        server.stop()
    }
}
