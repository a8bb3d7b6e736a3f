/*
 * Sets up the official package for tests: the sdk_channel meta-data is removed, a channel is
 * optionally written into a synthetic APK, a test server is started, the game Activity is built
 * and the SDK is initialised. The helpers turn one action into the JSON the SDK sends to a Unity
 * callback, wait for a given dialog, and post forms to the test server as the player's own pages
 * would. State lives in this object, so start must run before server, activity or any reply is
 * read.
 */
package com.dralatec.gamesdk.account

import android.app.Dialog
import com.dralatec.gamesdk.stub.server.SdkServerStandIn
import com.dralatec.gamesdk.testing.Harness
import com.dralatec.gamesdk.unity.GameActivity
import com.dralatec.gamesdk.unity.UnityGameSDKAPI
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The official package: the app with no channel module, optionally with a Walle channel in its APK. */
object OfficialApp {
    lateinit var server: SdkServerStandIn
    lateinit var activity: GameActivity
    val sdk get() = UnityGameSDKAPI.instance

    fun start(walleChannel: String? = null) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.remove("sdk_channel")
        if (walleChannel != null) app.applicationInfo.sourceDir = walleApk(walleChannel)
        server = Harness.startServer()
        activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // These callback names are the keys that next and event wait on; start then checks that
        // init answers 1001.
        sdk.gameObjectName = "G"
        sdk.unityInitCallbackName = "OnInit"
        sdk.unityAccountCallbackName = "OnAccount"
        sdk.unityExitCallbackName = "OnExit"
        assertEquals(1001, next("OnInit") { sdk.init("1001", "key") }.getInt("event"))
    }

    /**
     * Builds the file's bytes: an APK signing block holding one ID-value pair whose value is the
     * channel JSON, then a 22-byte ZIP end-of-central-directory record whose central-directory
     * offset is 8 + size, the first byte after the block, so the block sits right before an empty
     * central directory. For "taptap" the value is 20 bytes, so size = 12 + 20 + 24 = 56, the pair
     * length is 24 and the buffer is 8 + 56 + 22 = 86 bytes.
     */
    private fun walleApk(channel: String): String {
        val value = "{\"channel\":\"$channel\"}".toByteArray()
        val size = 12L + value.size + 24
        val b = ByteBuffer.allocate(8 + size.toInt() + 22).order(ByteOrder.LITTLE_ENDIAN)
        b.putLong(size).putLong(4L + value.size).putInt(0x71777777).put(value).putLong(size).put("APK Sig Block 42".toByteArray())
        b.putInt(0x06054b50).put(ByteArray(12)).putInt(8 + size.toInt()).putShort(0)
        // deleteOnExit removes the temp file when the JVM ends.
        return File.createTempFile("official", ".apk").apply { deleteOnExit(); writeBytes(b.array()) }.path
    }

    fun next(method: String = "OnAccount", action: () -> Unit) = JSONObject(Harness.reply(method, action))

    fun event(action: () -> Unit) = next(action = action).getInt("event")

    fun JSONObject.uid(): String = getJSONObject("account").getString("plat_uid")

    fun JSONObject.token(): String = getJSONObject("account").getString("access_token")

    /**
     * Reified so the dialog type can be checked with is; the assertion message is the awaited
     * class name, so a timeout names the dialog that never showed.
     */
    inline fun <reified T : Dialog> await(): T {
        assertTrue(T::class.java.simpleName, Harness.idleUntil(30_000) { Harness.latestDialog().let { it is T && it.isShowing } })
        return Harness.latestDialog() as T
    }

    /** What the player does on the server's own pages (set a password, apply for cancellation). */
    fun post(path: String, token: String, key: String, value: String) {
        // The response is closed unread, so a failing status does not fail the test here.
        val request = Request.Builder().url(server.baseUrl + path).header("access-token", token)
            .post(FormBody.Builder().add(key, value).build()).build()
        OkHttpClient().newCall(request).execute().close()
    }
}
