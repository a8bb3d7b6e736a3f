/*
 * Tracks each created activity in creation order through weak references, so the list does not
 * keep finished screens in memory. Tracking starts only after registerActivityLifecycleCallbacks
 * is called with the Application. From then on, the shared instance appends an entry on create and
 * removes it on destroy. getTopActivity reads the list from its newest end. An optional callback
 * hears about a creation into an empty list and about stops while the list is non-empty.
 */
package com.dralatec.gamesdk.common.utils_ui

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.dralatec.gamesdk.common.utils_base.utils.LogUtils

import java.lang.ref.WeakReference

class ActivityLifecycle {
    /**
     * Oldest entry first; cleared references stay until removeActivity walks past them.
     */
    val activityStack: ArrayList<WeakReference<Activity>> = ArrayList()
    var callback: ActivityLifecycleCallback? = null


    companion object {
        /**
         * Built once on first access; the synchronized lazy makes concurrent first calls share one
         * object.
         */
        val instance: ActivityLifecycle by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ActivityLifecycle()
        }
    }

    /**
     * Scans from the most recently created entry and returns the first one still alive and not
     * finishing; otherwise returns fallback.
     */
    fun getTopActivity(fallback: Activity? = null): Activity? {
        if (activityStack.isEmpty())
            return fallback
        try {
            activityStack.asReversed().forEach {
                it.get()?.let { activity ->
                    if (!activity.isFinishing) {
                        // The local activity holds the referent strongly, so this second get()
                        // returns that same live activity.
                        return it.get()
                    }
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return fallback
    }

    private fun removeActivity(activity: Activity?) {
        try {
            // Loops over a copy because entries are removed during the scan; cleared references
            // before the match are pruned, and the match ends the loop.
            ArrayList(activityStack).forEach {
                if (it.get() != null) {
                    if (activity == it.get()) {
                        activityStack.remove(it)
                        return
                    }
                } else {
                    activityStack.remove(it)
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    fun finishAll() {
        try {
            // Only live, not-finishing activities are finished and dropped; cleared or
            // already-finishing entries remain listed.
            ArrayList(activityStack).forEach {
                val a = it.get()
                if (a != null && !a.isFinishing) {
                    a.finish()
                    activityStack.remove(it)
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    fun registerActivityLifecycleCallbacks(app: Application) {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Fires only when nothing is tracked yet, such as the first screen of the process.
                if (activityStack.isEmpty()) {
                    callback?.onActivityCreated(activity)
                }
                activityStack.add(WeakReference(activity))
                LogUtils.d("new onActivityCreated")
            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {
                if (!activityStack.isEmpty()) {
                    callback?.onActivityStopped(activity)
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {
                removeActivity(activity)
            }

        })
    }

    fun removeActivityLifecycleCallback() {
        callback = null
    }


    fun setActivityLifecycleCallback(callback: ActivityLifecycleCallback) {
        this.callback = callback
    }
}
