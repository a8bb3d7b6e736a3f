/*
 * Shows short toasts through BaseCache's application object, skipping null or blank text and
 * printing any thrown error.
 */
package com.dralatec.gamesdk.common.utils_ui

import android.widget.Toast

import com.dralatec.gamesdk.common.utils_business.cache.BaseCache

object ToastUtils {
    fun showToast(content: String?) {
        if (content.isNullOrBlank())
            return
        try {
            Toast.makeText(BaseCache.instance.getApplication(), content, Toast.LENGTH_SHORT).show()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
