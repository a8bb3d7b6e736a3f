/*
 * Log sink contract that also answers whether a priority and tag are loggable.
 */
package app.logging;

public interface FilteringLogSink {
    void log(int priority, String tag, String message);

    boolean isLoggable(int priority, String tag);
}
