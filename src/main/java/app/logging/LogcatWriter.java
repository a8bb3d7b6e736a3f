/*
 * Writes each message to Android's system log through Log.println with the given priority and tag.
 */
package app.logging;

import android.util.Log;

public class LogcatWriter implements LogWriter {

    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
