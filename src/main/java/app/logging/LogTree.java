/*
 * Logging contract with tagging, sink planting and removal, and per-level methods, including two
 * error overloads, one with a Throwable and one without.
 */
package app.logging;

public interface LogTree {
    LogTree tag(String tag);

    void plant(FilteringLogSink sink);

    void debug(Object object);

    void error(String message, Object... args);

    void error(Throwable throwable, String message, Object... args);

    void json(String text);

    void info(String format, Object... args);

    void warn(String format, Object... args);

    void uprootAll();
}
