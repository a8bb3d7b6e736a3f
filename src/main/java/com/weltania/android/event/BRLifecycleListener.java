package com.weltania.android.event;

import android.app.Application;

/**
 * Receives the activity callbacks of the Application whose Activity the channel was handed.
 */
public interface BRLifecycleListener extends Application.ActivityLifecycleCallbacks {
}
