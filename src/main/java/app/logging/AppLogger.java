package app.logging;

/**
 * Static entry point; every call delegates to the one shared tree below.
 */
public final class AppLogger {
    private static LogTree tree = new DefaultLogTree();

    private AppLogger() {
    }

    public static void plant(FilteringLogSink sink) {
        tree.plant(sink);
    }

    public static LogTree tag(String tag) {
        return tree.tag(tag);
    }

    public static void logFormatted(String format, Object... args) {
        tree.logFormatted(format, args);
    }

    public static void uprootAll() {
        tree.uprootAll();
    }

    public static void logArgs(String format, Object... args) {
        tree.logArgs(format, args);
    }

    public static void logObject(Object object) {
        tree.logObject(object);
    }

    /**
     * Routes through logThrowable with a null throwable, not through the tree's logMessage.
     */
    public static void logMessage(String message, Object... args) {
        tree.logThrowable(null, message, args);
    }

    public static void logText(String text) {
        tree.logText(text);
    }
}
