/*
 * Receives the created and stopped events forwarded by ActivityLifecycle.
 */
package com.dralatec.gamesdk.common.utils_ui

import android.app.Activity

interface ActivityLifecycleCallback {
    fun onActivityCreated(activity: Activity?)

    fun onActivityStopped(activity: Activity?)
}
