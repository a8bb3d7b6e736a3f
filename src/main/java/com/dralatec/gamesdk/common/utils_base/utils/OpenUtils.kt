/*
 * Opens a link with an ACTION_VIEW intent, and turns an empty update link into this app's market
 * page.
 */
package com.dralatec.gamesdk.common.utils_base.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

object OpenUtils {

    /**
     * 用浏览器打开链接，失败只记录日志
     */
    fun openWeb(activity: Activity, url: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Throwable) {
            // When no app can open the link, the error is printed and the caller gets no signal.
            e.printStackTrace()
        }
    }

    /**
     * 打开更新地址，为空时打开应用市场中本应用的页面
     */
    fun openChannel(activity: Activity, url: String) {
        openWeb(activity, url.ifEmpty { "market://details?id=" + activity.packageName })
    }
}
