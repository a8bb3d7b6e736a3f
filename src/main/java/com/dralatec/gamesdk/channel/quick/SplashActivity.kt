/*
 * Splash screen built on QuickSdkSplashActivity with a white background; when the splash stops, it
 * starts the HHHY.MAIN activity in this package, then finishes itself with custom transition
 * animations.
 */
package com.dralatec.gamesdk.channel.quick

import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import com.quicksdk.QuickSdkSplashActivity

class SplashActivity : QuickSdkSplashActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onSplashStop() {
        Intent("HHHY.MAIN").apply {
            // setPackage limits the implicit intent to this app, so only an activity in this
            // package can match the action.
            setPackage(packageName)
            startActivity(this)
            finish()
            overridePendingTransition(R.anim.anima_alpha_share_in, R.anim.anima_alpha_share_out)
        }
    }

    /**
     * 设置启动页背景色
     */
    override fun getBackgroundColor(): Int {
        return Color.WHITE
    }

}
