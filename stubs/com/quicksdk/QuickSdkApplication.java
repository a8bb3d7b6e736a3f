// Stand-in for QuickSDK's QuickSdkApplication (an outside channel SDK not available here): the Application
// base App extends; onCreate keeps the application for Extend.
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Extend.context = this;
    }
}
