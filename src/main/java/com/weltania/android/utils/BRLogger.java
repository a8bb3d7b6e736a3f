/*
 * Writes debug log lines under one fixed tag, formatting the message with String.format first.
 */
package com.weltania.android.utils;

import android.util.Log;

public final class BRLogger {
    private static final String TAG = "WELTANIA";

    private BRLogger() {
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
