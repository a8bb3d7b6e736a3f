/*
 * Shows a loading indicator without a Dialog window by adding a tagged view straight into the
 * activity's content frame. It removes the indicator by finding that tag again. Both calls swallow
 * any exception through runCatching.
 */
package com.dralatec.gamesdk.common.utils_ui.dialog

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dralatec.gamesdk.api.channel.R

object ProgressDialog {
    fun dismissProgressDialog(activity: Activity) {
        runCatching {
            val layout = activity.findViewById<ViewGroup>(android.R.id.content)
            for (i in 0 until layout.childCount){
                val view = layout.getChildAt(i)
                // Only the first tagged child is removed, so two show calls need two dismiss
                // calls.
                if(view.tag == "progressDialog"){
                    layout.removeView(view)
                    break
                }
            }
        }
    }

    fun showProgressDialog(activity: Activity) {
        runCatching {
            // android.R.id.content is a FrameLayout, which the gravity in the params below depends
            // on.
            val layout = activity.findViewById<FrameLayout>(android.R.id.content)
            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_game_progress, null)
            view.tag = "progressDialog"
            view.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }

            layout.addView(view)
        }
    }
}
