/*
 * Checks under Robolectric how lifecycle calls reach the channel SDK around init, and how the
 * floating Unity activity resumes and pauses the player. Both tests keep only the entries added
 * after they start, because the Sdk singleton's call list and the lines Harness captures outlive a
 * single test.
 */
package com.dralatec.gamesdk.app

import android.app.Activity
import com.dralatec.gamesdk.channel.quick.ChannelSDK
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.testing.Harness
import com.dralatec.gamesdk.unity.GameFloatActivity
import com.quicksdk.Sdk
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuickLifecycleTest {

    @Test
    fun startAndResumeBeforeInitAreReplayedOnceAfterIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val channel = ChannelSDK()
        val calls = Sdk.getInstance().lifecycleCalls
        val before = calls.size
        channel.onStart(activity)
        channel.onResume(activity)
        channel.onPause(activity)
        // Before init only onPause reaches the SDK, while onStart and onResume are held back.
        assertEquals(listOf("onPause"), calls.drop(before))
        var initialized = 0
        val listener = object : CallBackListener<HashMap<String, Any?>> {
            override fun onSuccess(t: HashMap<String, Any?>?) {
                initialized++
            }

            override fun onFailure(code: Int, msg: String) = fail(msg)
        }
        channel.init(activity, listener)
        // A second init must neither report success again nor replay the held calls again.
        channel.init(activity, listener)
        channel.onResume(activity)
        assertEquals(1, initialized)
        // The held onStart and onResume are replayed after the earlier onPause, and the onResume
        // after init passes straight through.
        assertEquals(listOf("onPause", "onStart", "onResume", "onResume"), calls.drop(before))
    }

    @Test
    fun floatActivityResumesThePlayerForANewActivityAndPausesItOnStop() {
        fun player() = Harness.lines().filter { it.startsWith("UnityPlayer ") }.map { it.removePrefix("UnityPlayer ") }
        val before = player().size
        val controller = Robolectric.buildActivity(GameFloatActivity::class.java).setup()
        controller.pause()
        // Creating another activity while the float activity is paused resumes the player, which
        // is the second "resume"; stop then pauses it again.
        Robolectric.buildActivity(Activity::class.java).create()
        controller.stop()
        controller.start().resume()
        assertEquals(
            listOf("resume", "pause", "resume", "pause", "resume"),
            player().drop(before)
        )
    }
}
