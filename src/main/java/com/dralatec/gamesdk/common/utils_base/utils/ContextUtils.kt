/*
 * Reads app and device details through a Context and its PackageManager and converts between dp
 * and pixels. getAndroidId keeps one device id under the "android_id" key in
 * SharePreferencesCache, so after the first stored value, later calls return it unchanged. The
 * other methods are independent and share no state.
 */
package com.dralatec.gamesdk.common.utils_base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings

import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache

import java.util.UUID

object ContextUtils {
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(): String {
        // The order is: the cached id, then the system ANDROID_ID, then a random UUID. A new value
        // is stored before it is returned.
        return try {
            var localId = SharePreferencesCache.getString("android_id", "")
            if (localId.isNotBlank()) {
                return localId
            }
            // Any failure here, such as no application being held by BaseCache, falls through to
            // the UUID step.
            try {
                val context = BaseCache.instance.getApplication()!!
                localId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                SharePreferencesCache.putString("android_id", localId)
            } catch (e: Throwable) {
            }
            if (localId.isNotBlank()) {
                return localId
            }
            localId = UUID.randomUUID().toString()
            SharePreferencesCache.putString("android_id", localId)
            localId
        } catch (e: Throwable) {
            // Reached only when the cache access or UUID step throws, and the current time in
            // milliseconds is then stored as the id.
            val localId = System.currentTimeMillis().toString()
            SharePreferencesCache.putString("android_id", localId)
            localId
        }
    }

    @JvmStatic
    fun getAppName(context: Context?): String? {
        if (context != null) {
            try {
                val packageManager = context.packageManager
                val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
                return applicationInfo.loadLabel(packageManager).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                return null
            }
        }
        return null
    }

    @JvmStatic
    fun getVersionName(appContext: Context?): String {
        // Returns "" for a null context, a missing version name or any error.
        return try { appContext?.packageManager?.getPackageInfo(appContext.packageName, 0)?.versionName ?: "" } catch (e: Throwable) { "" }
    }

    fun checkPermission(context: Context, permissionName: String?): Boolean {
        val pm = context.packageManager
        // permissionName must not be null, because !! throws before the check is made.
        return PackageManager.PERMISSION_GRANTED == pm.checkPermission(permissionName!!, context.packageName)
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dip2px(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 rounds positive values to the nearest pixel: 10dp at density 2.75 gives 27.5
        // + 0.5 = 28.
        return (dipValue * scale + 0.5f).toInt()
    }

    fun getStatusBarHeight(context: Context): Int {
        try {
            val resources = context.resources
            // getIdentifier returns 0 when the resource is absent. getDimensionPixelSize(0) then
            // throws, so 24dp is used instead.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            return resources.getDimensionPixelSize(resourceId)
        } catch (e: Throwable) {
            return dip2px(context, 24f)
        }
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    fun px2dip(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Uses the same rounding: 100px at density 3.0 gives 33.33 + 0.5, which truncates to 33.
        return (pxValue / scale + 0.5f).toInt()
    }
}
