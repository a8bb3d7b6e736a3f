package com.dralatec.gamesdk.testing

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache
import com.dralatec.gamesdk.common.utils_business.config.KeyConfig
import com.dralatec.gamesdk.stub.server.SdkServerStandIn
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/**
 * What the host does around the SDK in tests and examples: the server stand-in as the config's
 * server, the main looper run while background work ends, and the Unity messages read back.
 */
object Harness {
    private val out = ByteArrayOutputStream()

    init {
        val console = System.out
        System.setOut(PrintStream(object : java.io.OutputStream() {
            override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)

            override fun write(b: ByteArray, off: Int, len: Int) {
                console.write(b, off, len)
                synchronized(out) { out.write(b, off, len) }
            }
        }, true, "UTF-8"))
    }

    /** Starts the server stand-in and stores its config where UrlConfig reads it. */
    fun startServer(backupDomains: List<String> = emptyList(), domain: String? = null): SdkServerStandIn {
        val server = SdkServerStandIn().start()
        BaseCache.instance.setApplication(RuntimeEnvironment.getApplication())
        SharePreferencesCache.putString(
            KeyConfig.SDK_API_CONFIG,
            if (domain == null) server.configJson(backupDomains) else server.configJson(backupDomains, domain)
        )
        return server
    }

    /** Every line printed so far. */
    fun lines(): List<String> = synchronized(out) { out.toString("UTF-8") }.lines()

    /** The Unity messages sent to callback method, oldest first. */
    fun messages(method: String): List<String> =
        lines().filter { it.startsWith("UnitySendMessage ") }
            .map { it.split(" ", limit = 4) }
            .filter { it.size == 4 && it[2] == method }
            .map { it[3] }

    /** Runs the main looper until condition holds (background requests end meanwhile). */
    fun idleUntil(timeoutMs: Long = 30_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** Waits for the next message to method and returns it. */
    fun nextMessage(method: String, before: Int = messages(method).size): String? {
        idleUntil { messages(method).size > before }
        return messages(method).getOrNull(before)
    }

    /** Runs action and returns the next message it sends to method. */
    fun reply(method: String, action: () -> Unit): String {
        val before = messages(method).size
        action()
        return checkNotNull(nextMessage(method, before)) { "no reply to $method" }
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** Clicks the view id of the latest dialog, as the player would. */
    fun click(id: Int) = latestDialog()!!.tap(id)

    fun Dialog.tap(id: Int) {
        findViewById<View>(id)!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    fun Dialog.type(id: Int, text: String) = findViewById<TextView>(id)!!.setText(text)
}
