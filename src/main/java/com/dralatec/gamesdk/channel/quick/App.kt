/*
 * Application class extending QuickSdkApplication; its onCreate only calls the base version.
 */
package com.dralatec.gamesdk.channel.quick

import com.quicksdk.QuickSdkApplication

class App : QuickSdkApplication() {

    override fun onCreate() {
        super.onCreate()
    }
}
