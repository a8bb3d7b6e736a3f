/*
 * Shows a popup, at a width the caller chooses, with a phone number that was used to log in
 * before. Tapping anywhere on it dismisses it. Tapping the delete area dismisses it and then runs
 * deleteCallBack.
 */
package com.dralatec.gamesdk.module.account.dialog

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import com.dralatec.gamesdk.api.channel.R

/**
 * 显示已经登陆过的手机号
 */
class LoginShowPhonePopup(activity: Context,
                          phone: String,
                          width: Int,
                          deleteCallBack: () -> Unit,): PopupWindow(activity) {


    init {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.pop_phone, null)
        setContentView(contentView)
        setWidth(width)
        height = WindowManager.LayoutParams.WRAP_CONTENT
        // Setting a background drawable along with outside-touchable and focusable lets a touch
        // outside the popup dismiss it.
        isOutsideTouchable = true
        setBackgroundDrawable(BitmapDrawable())
        isTouchable = true
        isFocusable = true

        contentView.findViewById<TextView>(R.id.tv_phone).text = phone

        contentView.setOnClickListener {
            dismiss()
        }
        contentView.findViewById<View>(R.id.fl_delete).setOnClickListener {
            // The popup is dismissed first, so deleteCallBack runs after it is gone.
            dismiss()
            deleteCallBack.invoke()
        }

    }


}
