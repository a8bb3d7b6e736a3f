/*
 * Static entry point for logging: each public method forwards to one shared LogTree created when
 * the class loads, so plants, tags and log calls all act on the same tree.
 */
package app.logging;

public final class AppLogger {
    /**
     * Held for the whole process and shared by every static method; the private constructor below
     * prevents instances.
     */
    private static LogTree tree = new DefaultLogTree();

    private AppLogger() {
    }

    public static void plant(FilteringLogSink sink) {
        tree.plant(sink);
    }

    public static LogTree tag(String tag) {
        return tree.tag(tag);
    }

    public static void warn(String format, Object... args) {
        tree.warn(format, args);
    }

    public static void uprootAll() {
        tree.uprootAll();
    }

    public static void info(String format, Object... args) {
        tree.info(format, args);
    }

    public static void debug(Object object) {
        tree.debug(object);
    }

    /**
     * Routes through the tree's error(Throwable, ...) with a null throwable, not through its
     * error(String, ...).
     */
    public static void error(String message, Object... args) {
        tree.error(null, message, args);
    }

    public static void json(String text) {
        tree.json(text);
    }
}
