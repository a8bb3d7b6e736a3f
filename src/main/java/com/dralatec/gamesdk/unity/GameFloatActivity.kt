/*
 * A Unity player activity that forwards its callbacks to SDKAPI.instance and tracks in
 * isPlayerPaused whether the Unity player is treated as paused. onPause and onResume update that
 * flag when MultiWindowSupport reports a non-resizable window, and onStart and onStop update it
 * when the window is resizable. A callback registered with ActivityLifecycle in onCreate pauses
 * the player when this activity stops and resumes it when any activity is next created. onDestroy
 * unregisters that callback.
 */
package com.dralatec.gamesdk.unity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.dralatec.gamesdk.api.SDKAPI
import com.dralatec.gamesdk.common.utils_base.utils.LogUtils
import com.dralatec.gamesdk.common.utils_ui.ActivityLifecycle
import com.dralatec.gamesdk.common.utils_ui.ActivityLifecycleCallback
import com.unity3d.player.MultiWindowSupport
import com.unity3d.player.UnityPlayerActivity

class GameFloatActivity : UnityPlayerActivity() {

    /**
     * Shared by the lifecycle overrides and the ActivityLifecycle callback; checking it before
     * acting means the callback calls pause() or resume() at most once per transition.
     */
    private var isPlayerPaused = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        SDKAPI.instance.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SDKAPI.instance.onCreate(this, savedInstanceState)
        ActivityLifecycle.instance
            .setActivityLifecycleCallback(object : ActivityLifecycleCallback {
                override fun onActivityCreated(activity: Activity?) {
                    // This runs for any created activity; the flag check skips resume() unless a
                    // pause was recorded first, for example by onActivityStopped or by onPause in
                    // non-resizable mode.
                    if (isPlayerPaused) {
                        isPlayerPaused = false
                        LogUtils.d("GameFloatActivity onActivityCreated")
                        mUnityPlayer?.resume()
                    }
                }

                override fun onActivityStopped(activity: Activity?) {
                    // The type check ignores stops of other activities, and !isPlayerPaused avoids
                    // a second pause() when onPause or onStop has already marked the player
                    // paused.
                    if (activity is GameFloatActivity && !isPlayerPaused) {
                        isPlayerPaused = true
                        LogUtils.d("GameFloatActivity onActivityStopped")
                        mUnityPlayer?.pause()
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback registered in onCreate refers to this activity through isPlayerPaused and
        // mUnityPlayer; it is dropped here.
        ActivityLifecycle.instance.removeActivityLifecycleCallback()
        SDKAPI.instance.onDestroy(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UnityGameSDKAPI.instance.exit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        SDKAPI.instance.onNewIntent(this, intent)
    }

    override fun onPause() {
        var startMs = System.currentTimeMillis()
        LogUtils.d("onPause start")
        super.onPause()
        LogUtils.d("onPause end ${System.currentTimeMillis()-startMs} ms");
        SDKAPI.instance.onPause(this)
        // In resizable mode the flag is left to onStop; otherwise this pause marks the player as
        // paused.
        if (MultiWindowSupport.getAllowResizableWindow(this)) {
            return
        }
        isPlayerPaused = true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        SDKAPI.instance
            .onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onResume() {
        var startMs = System.currentTimeMillis()
        LogUtils.d("onResume start")
        super.onResume()
        LogUtils.d("onResume end ${System.currentTimeMillis()-startMs} ms");
        SDKAPI.instance.onResume(this)
        // Resizable and multi-window mode not just switched on: return and leave the flag to
        // onStart. Non-resizable, or multi-window mode just switched on: clear the flag here.
        if (MultiWindowSupport.getAllowResizableWindow(this) && !MultiWindowSupport.isMultiWindowModeChangedToTrue(
                this
            )
        ) {
            return
        }
        isPlayerPaused = false
    }

    override fun onStart() {
        var startMs = System.currentTimeMillis()
        LogUtils.d("onStart start")
        super.onStart()
        LogUtils.d("onStart end ${System.currentTimeMillis()-startMs} ms");
        SDKAPI.instance.onStart(this)
        if (!MultiWindowSupport.getAllowResizableWindow(this)) {
            return
        }
        isPlayerPaused = false
    }

    override fun onStop() {
        var startMs = System.currentTimeMillis()
        LogUtils.d("onStop start")
        super.onStop()
        LogUtils.d("onStop end ${System.currentTimeMillis()-startMs} ms");
        SDKAPI.instance.onStop(this)
        if (!MultiWindowSupport.getAllowResizableWindow(this)) {
            return
        }
        isPlayerPaused = true
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        LogUtils.d("onWindowFocusChanged $hasFocus")
    }
}
