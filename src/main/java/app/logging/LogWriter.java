/*
 * Writer contract that takes a priority, tag and message for one log line.
 */
package app.logging;

public interface LogWriter {
    void log(int priority, String tag, String message);
}
