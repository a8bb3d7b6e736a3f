package app.logging;

/**
 * AppLogger forwards each of its static calls to one instance of this; plant takes a
 * FilteringLogSink.
 */
public interface LogTree {
    LogTree tag(String tag);

    void plant(FilteringLogSink tree);

    void logObject(Object object);

    void logMessage(String message, Object... args);

    void logThrowable(Throwable throwable, String message, Object... args);

    void logText(String text);

    void logArgs(String format, Object... args);

    void logFormatted(String format, Object... args);

    void uprootAll();
}
