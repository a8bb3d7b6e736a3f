// Stand-in for Unity's MultiWindowSupport (the Unity engine runtime, not available here): whether the app
// allows resizable windows (application meta-data "unity.allow-resizable-window", default false) and whether
// the activity is in multi-window mode.
package com.unity3d.player;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MultiWindowSupport {
    public static boolean getAllowResizableWindow(Activity activity) {
        try {
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null && metaData.getBoolean("unity.allow-resizable-window", false);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isMultiWindowModeChangedToTrue(Activity activity) {
        return activity.isInMultiWindowMode();
    }
}
