// Stand-in for QuickSDK's Extend (an outside channel SDK not available here): extras config and channel
// type come from the application's <meta-data> (channel type under "channel_type", 0 when absent); the
// device id is the ANDROID_ID.
package com.quicksdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

public class Extend {
    private static final Extend INSTANCE = new Extend();

    /**
     * Set by QuickSdkApplication and Sdk.init.
     */
    static Context context;

    public static Extend getInstance() {
        return INSTANCE;
    }

    private static Bundle metaData() {
        try {
            return context == null ? null : context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            return null;
        }
    }

    public String getExtrasConfig(String key) {
        Bundle metaData = metaData();
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public int getChannelType() {
        Bundle metaData = metaData();
        return metaData == null ? 0 : metaData.getInt("channel_type", 0);
    }

    public String getDeviceID(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
