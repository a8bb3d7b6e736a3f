package com.dralatec.gamesdk.plugin

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.parse.plugin.Plugin
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.config.KeyConfig
import com.dralatec.gamesdk.module.account.dialog.LoginRealNameHintDialog
import com.dralatec.gamesdk.module.purchase.PurchaseManager
import com.dralatec.gamesdk.module.purchase.dialog.PaySuccessDialog
import com.dralatec.gamesdk.plugin.wechat.WechatPlugin
import com.dralatec.gamesdk.testing.Harness
import com.dralatec.gamesdk.unity.GameActivity
import com.dralatec.gamesdk.unity.UnityGameSDKAPI
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * Registered below as the QQ share plugin through manifest metadata, so QQ and QZONE shares get
 * its failing 1002 answer.
 */
class CancellingPlugin : Plugin() {
    fun qqShare(context: Context?, map: Map<*, *>, callBackListener: CallBackListener<Any?>) =
        callBackListener.onFailure(1002, "取消")
}

@RunWith(RobolectricTestRunner::class)
class OfficialPayShareTest {
    private val sdk = UnityGameSDKAPI.instance

    /**
     * Parses the next message the action sends to the given Unity callback, and Harness.reply
     * throws if none arrives.
     */
    private fun reply(method: String, action: () -> Unit) = JSONObject(Harness.reply(method, action))

    /**
     * Every call opens the pay dialog for the same order, and the test expects the dialog to show
     * ¥12.0 for it.
     */
    private fun pay() = sdk.pay2("p1", "月卡", "", "6", "r1", "o1", "60", "0", "1", "2", "", "", "", "")

    /**
     * Clicks pay, then idles the main looper for one second on each pass until the condition
     * holds, so background requests can end in the meantime.
     */
    private fun payAndWait(until: () -> Boolean) {
        Harness.click(R.id.tv_pay)
        assertTrue(Harness.idleUntil { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); until() })
    }

    @Test
    fun officialSession() {
        val server = Harness.startServer()
        val context = RuntimeEnvironment.getApplication()
        // The metadata is edited before GameActivity is built: plugin_alipay is removed, which
        // leads to the later "未集成支付宝支付" reply, and plugin_qq names CancellingPlugin.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo.metaData.apply {
            remove("sdk_channel")
            remove("plugin_alipay")
            putString("plugin_qq", CancellingPlugin::class.java.name)
        }
        val activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        sdk.gameObjectName = "GameSDK"
        sdk.unityInitCallbackName = "OnInit"
        sdk.unityAccountCallbackName = "OnAccount"
        sdk.unityPayCallbackName = "OnPay"
        sdk.unityShareCallbackName = "OnShare"

        sdk.share("WX", "u", "i", "t", "c")
        // Sharing before init only shows a toast and sends no OnShare message, so the list below
        // holds exactly the eight shares made after init.
        assertEquals("请先初始化", ShadowToast.getTextOfLatestToast())
        assertEquals(1001, reply("OnInit") { sdk.init("1001", "key") }.getInt("event"))
        for (type in listOf("", "QQ", "QZONE", "SINA", "WX", "WXTIMELINE", "OTHER")) sdk.share(type, "u", "i", "t", "c")
        sdk.share("QQ", "u", "", "t", "c")
        // Traced in call order: "" gives 1019, QQ and QZONE give 1020 through CancellingPlugin,
        // SINA, WX and WXTIMELINE give 1018, OTHER gives 1019, and QQ with an empty image gives
        // 1019.
        assertEquals(
            listOf(1019, 1020, 1020, 1018, 1018, 1018, 1019, 1019),
            Harness.messages("OnShare").map { JSONObject(it).getInt("event") }
        )

        pay()
        // Paying before login is refused with 1015, and the reply's msg is the same text shown as
        // the toast.
        val refused = reply("OnPay") { Harness.click(R.id.tv_pay) }
        assertEquals(1015, refused.getInt("event"))
        assertEquals(refused.getString("msg"), ShadowToast.getTextOfLatestToast())

        val login = reply("OnAccount") {
            sdk.login()
            // tv_goto on the real-name hint dialog opens the form, and tv_auth submits the name
            // and ID number typed into it.
            assertTrue(Harness.idleUntil { Harness.latestDialog() is LoginRealNameHintDialog })
            Harness.click(R.id.tv_goto)
            Harness.latestDialog()!!.findViewById<EditText>(R.id.et_name).setText("张三")
            Harness.latestDialog()!!.findViewById<EditText>(R.id.et_idNum).setText("110101199001011234")
            Harness.click(R.id.tv_auth)
        }
        assertEquals(1003, login.getInt("event"))

        pay()
        val dialog: Dialog = PurchaseManager.instance.payDialog!!
        assertEquals("¥12.0", dialog.findViewById<TextView>(R.id.tv_price).text.toString())
        // Alipay is the preselected method.
        assertTrue(dialog.findViewById<RadioButton>(R.id.rb_ali).isChecked)
        // After the Alipay attempt the dialog stays open and its hint row becomes visible; closing
        // it then sends the reason.
        payAndWait { dialog.isShowing && dialog.findViewById<View>(R.id.ll_hint).visibility == View.VISIBLE }
        val absent = reply("OnPay") { Harness.click(R.id.fl_close) }
        assertEquals(listOf(1015, "未集成支付宝支付"), listOf(absent.getInt("event"), absent.getString("msg")))

        pay()
        Harness.click(R.id.ll_weixin)
        val weixin: Dialog = PurchaseManager.instance.payDialog!!
        assertTrue(weixin.findViewById<RadioButton>(R.id.rb_weixin).isChecked && !weixin.findViewById<RadioButton>(R.id.rb_ali).isChecked)
        WechatPlugin.paid = true
        payAndWait { Harness.latestDialog() is PaySuccessDialog }
        assertEquals(1014, reply("OnPay") { Harness.click(R.id.tv_goto) }.getInt("event"))
        // The server's last request carries pay_type 10 for this WeChat payment.
        assertEquals("10", server.requests.last().params["pay_type"])

        pay()
        // Closing the pay dialog without paying is reported as 1016.
        assertEquals(1016, reply("OnPay") { Harness.click(R.id.fl_close) }.getInt("event"))

        // With the cached channel id set to taptap, updateApp is expected to start an ACTION_VIEW
        // intent for the given URL.
        BaseCache.instance.put(KeyConfig.CHANNEL_ID, "taptap")
        sdk.updateApp("https://sdk.example/download")
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "https://sdk.example/download"), listOf(opened.action, opened.dataString))
        server.stop()
    }
}
