/*
 * Base class for the SDK's full-screen dialogs. The constructor runs initDialog, which removes the
 * title, makes the window transparent and edge-to-edge, and sets a dim level from
 * isBackgroundTransparent. Subclasses then call setLayout, which centres one inflated layout,
 * sized by getWidth, inside the shared FrameLayout and makes that frame the content. Outside taps
 * and back presses are both disabled unless a subclass turns them back on.
 */
package com.dralatec.gamesdk.common.utils_ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDialog
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_base.utils.ContextUtils

open class BaseGameDialog(val activity: Context) : AppCompatDialog(activity) {

    /**
     * Root frame for the dialog's content; subclasses add their children to it, and it is passed
     * to setContentView.
     */
    protected val view = FrameLayout(activity)

    /**
     * This is called from init while the base constructor runs, so an override's own properties
     * are not yet set. True gives no dim, and false gives a 0.5 dim.
     */
    open fun isBackgroundTransparent():Boolean =true
    init {
        initDialog()
    }

    private fun initDialog() {
        try {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            val w = window
            if (w != null) {
                // requestFeature has to run before any content is set. That holds because this
                // runs in init, before a subclass can call setLayout.
                w.requestFeature(Window.FEATURE_NO_TITLE) //隐藏标题
                w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN) //设置全屏效果

                w.decorView.setPadding(0, 0, 0, 0)
                w.setBackgroundDrawableResource(R.color.colorTransparent)
                // 设置沉浸式状态栏
                w.statusBarColor = Color.TRANSPARENT
                w.navigationBarColor = Color.TRANSPARENT
                val lp = w.attributes
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                if(!isBackgroundTransparent()){
                    lp.dimAmount = 0.5F
                }else{
                    lp.dimAmount = 0.0F
                }
                //兼容刘海屏
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
                w.attributes = lp
                // 开启硬件加速
                w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED ,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }


    protected fun setLayout(layout: Int) {
        val v = LayoutInflater.from(activity).inflate(layout, null)
        // The view is inflated with no parent, so it starts with no layout params. Width comes
        // from getWidth and height wraps. Each call adds one more child to view.
        v.layoutParams = FrameLayout.LayoutParams(getWidth(),  FrameLayout.LayoutParams.WRAP_CONTENT)
        val params = v.layoutParams
        if(params is FrameLayout.LayoutParams){
            params.gravity = Gravity.CENTER
        }
        view.addView(v)
        setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * 获取宽度
     */
    open fun getWidth(): Int {
        // The shorter screen side keeps the width the same in both orientations. Example: on a
        // 1080x2340 screen, assume dip2px returns 180, 1200 and 1020. Then 1080-180=900, which
        // stays 900 under the 1200 cap, is raised to 1020 by the floor, and stays 1020 under the
        // final cap of 1080.
        val size = activity.resources.displayMetrics.heightPixels.coerceAtMost(activity.resources.displayMetrics.widthPixels)
        return (size - ContextUtils.dip2px(context, 60.0f)) //小于屏幕宽度
                .coerceAtMost(ContextUtils.dip2px(activity, 400.0f)) //小于400
                .coerceAtLeast(ContextUtils.dip2px(activity, 340.0f)) //大于340
                .coerceAtMost(size) //小于最小宽度
    }
}
