/*
 * Shows a list of area codes in a small popup and reports the entry the user taps. The popup
 * inflates its layout and gives its list a CodeAdapter, which builds one centered text row per
 * entry. A row tap first dismisses the popup and then passes that entry to the caller's callback.
 */
package com.dralatec.gamesdk.module.account.dialog

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_base.utils.ContextUtils
import com.dralatec.gamesdk.module.account.bean.AreaCode

class LoginAreaCodePopup(activity: Context, list: ArrayList<AreaCode>, selectCallBack: (AreaCode) -> Unit) :
    PopupWindow(activity) {

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.pop_code, null)
        contentView = view
        // The size is fixed at 80 by 200 dp converted to pixels, so a longer list scrolls inside
        // it.
        width = ContextUtils.dip2px(activity, 80f)
        height = ContextUtils.dip2px(activity, 200f)
        isOutsideTouchable = true
        // The empty drawable is a non-null background, which outside-touch dismissal relies on.
        setBackgroundDrawable(BitmapDrawable())
        isTouchable = true
        // Being focusable lets the popup receive key events such as back, which closes it.
        isFocusable = true

        // Close the popup before handing the chosen code to the caller
        view.findViewById<ListView>(R.id.lv).adapter = CodeAdapter(activity, list) {
            dismiss()
            selectCallBack.invoke(it)
        }

    }


    class CodeAdapter(
        val activity: Context,
        val list: ArrayList<AreaCode>,
        val selectCallBack: (AreaCode) -> Unit
    ) : BaseAdapter() {
        override fun getCount(): Int = list.size

        /**
         * getItem returns the AreaCode at that index, and getItemId is simply the position.
         */
        override fun getItem(position: Int): Any = list[position]

        override fun getItemId(position: Int): Long = position.toLong()

        /**
         * Every call builds a new TextView that is 30 dp tall and labeled with "+" followed by the
         * entry's IsoCode.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
            TextView(activity).apply {
                text = "+" + list[position].IsoCode
                gravity = Gravity.CENTER
                textSize = 14f
                height = ContextUtils.dip2px(activity, 30f)
                setTextColor(ContextCompat.getColor(activity, R.color.colorBlack3))
                // The listener captures position, so a tap reports the entry at that index of the
                // list.
                setOnClickListener {
                    selectCallBack.invoke(list[position])
                }
            }

    }

}
