package com.dralatec.gamesdk.common.utils_base.utils

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dralatec.gamesdk.common.utils_ui.ActivityLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object KtUtils {

    val GSONA: Gson = GsonBuilder()
        .create()

    /**
     * 将key排序，保证顺序固定
     */
    @JvmStatic
    fun sorted(keys: Set<String>): List<String> {
        return keys.sorted()
    }

    fun exitProcess(activity: Activity?) {
        ActivityLifecycle.instance
            .finishAll()
        try {
            activity?.finish()
        } catch (e: Throwable) {

        }
        // The half-second delay lets the finishing activities run before the process exits.
        GlobalScope.launch (Dispatchers.Main){
            delay(500)
            kotlin.system.exitProcess(0)
        }
    }
}
