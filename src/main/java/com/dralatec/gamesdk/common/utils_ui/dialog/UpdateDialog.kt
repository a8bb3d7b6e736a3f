/*
 * Update prompt. A forced update hides the cancel button and its divider so only confirm remains;
 * otherwise, cancel closes the dialog and calls onCancel.
 */
package com.dralatec.gamesdk.common.utils_ui.dialog

import android.content.Context
import android.view.View
import com.dralatec.gamesdk.api.channel.R

class UpdateDialog(context: Context, isForce :Boolean, url :String, onSure:(String)->Unit, onCancel:()->Unit) :BaseGameDialog(context){
    init {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setLayout(R.layout.dialog_game_update)
        if(isForce){
            view.findViewById<View>(R.id.tv_cancel).visibility = View.GONE
            view.findViewById<View>(R.id.view_line).visibility = View.GONE
        }else {
            view.findViewById<View>(R.id.tv_cancel).setOnClickListener {
                dismiss()
                onCancel()
            }
        }
        // Confirm passes the URL to onSure but does not dismiss, so the dialog stays open unless
        // onSure closes it.
        view.findViewById<View>(R.id.tv_sure).setOnClickListener {
            onSure(url)
        }
    }
}
