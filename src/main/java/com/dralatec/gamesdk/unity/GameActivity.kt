/*
 * A Unity player activity that calls the superclass first and then forwards lifecycle,
 * activity-result, new-intent and permission callbacks to SDKAPI.instance. The back key is routed
 * to UnityGameSDKAPI.instance.exit instead of the default handling. onResume, onStart and onStop
 * also log how many milliseconds the superclass call took. That timing covers only super, not the
 * SDK forwarding that follows.
 */
package com.dralatec.gamesdk.unity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.dralatec.gamesdk.api.SDKAPI
import com.dralatec.gamesdk.common.utils_base.utils.LogUtils
import com.unity3d.player.UnityPlayerActivity

class GameActivity : UnityPlayerActivity() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        SDKAPI.instance.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SDKAPI.instance.onCreate(this, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        SDKAPI.instance.onDestroy(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back press, so it never reaches UnityPlayerActivity's own
        // key handling; every other key is passed to super.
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
        super.onPause()
        SDKAPI.instance.onPause(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        SDKAPI.instance.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onResume() {
        // startMs only brackets super.onResume, so the logged duration excludes the SDKAPI work
        // that runs afterwards.
        var startMs = System.currentTimeMillis()
        LogUtils.d("onResume start");
        super.onResume()
        LogUtils.d("onResume end ${System.currentTimeMillis()-startMs} ms");
        SDKAPI.instance.onResume(this)
    }

    override fun onStart() {
        var startMs = System.currentTimeMillis()
        LogUtils.d("onStart start");
        super.onStart()
        LogUtils.d("onStart end ${System.currentTimeMillis()-startMs} ms");
        SDKAPI.instance.onStart(this)
    }

    override fun onStop() {
        var startMs = System.currentTimeMillis()
        LogUtils.d("onStop start");
        super.onStop()
        LogUtils.d("onStop end ${System.currentTimeMillis()-startMs} ms");
        SDKAPI.instance.onStop(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus changes are only logged here and are not forwarded to SDKAPI.
        LogUtils.d("onWindowFocusChanged $hasFocus start");
    }
}
