/*
 * Loading dialog that centres the progress layout, at its natural size, in the base full-screen
 * frame. Unlike the base default, a back press can cancel it, but outside taps still do nothing.
 */
package com.dralatec.gamesdk.common.utils_ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dralatec.gamesdk.api.channel.R

class GameProgressDialog(c:Context) :BaseGameDialog(c) {

    init {
        val v = LayoutInflater.from(activity).inflate(R.layout.dialog_game_progress, null)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        params.gravity =Gravity.CENTER
        view.addView(v, params)
        setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        setCancelable(true)

    }

}
