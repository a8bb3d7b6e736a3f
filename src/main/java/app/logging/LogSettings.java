/*
 * Builds each line from an optional thread name, up to methodCount caller frames and the message.
 * It then hands the line to a LogcatWriter under the builder's tag, joined to any per-call tag.
 */
package app.logging;

/**
 * Formats a message (thread name, caller frames outside the logging code, tag) and writes it to
 * logcat.
 */
public class LogSettings implements LogSink {
    private final boolean showThreadInfo;
    private final int methodCount;
    private final String tag;
    private final LogWriter writer = new LogcatWriter();

    private LogSettings(Builder builder) {
        showThreadInfo = builder.showThreadInfo;
        methodCount = builder.methodCount;
        tag = builder.tag;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String tag, String message) {
        StringBuilder text = new StringBuilder();
        if (showThreadInfo) {
            text.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        int count = 0;
        // The trace starts inside this method. Frames from app.logging classes and from any class
        // ending in .LogUtils are skipped and not counted, so the count covers only caller frames.
        // The default methodCount of 0 prints none.
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String className = element.getClassName();
            if (count >= methodCount) {
                break;
            }
            if (!className.startsWith("app.logging.") && !className.endsWith(".LogUtils")) {
                text.append("    at ").append(element).append('\n');
                count++;
            }
        }
        text.append(message);
        // The parameter shadows the field: with the default tag, a call tagged "net" writes under
        // "AppLogger-net" and an untagged one under "AppLogger".
        writer.log(priority, tag == null ? this.tag : this.tag + "-" + tag, text.toString());
    }

    public static class Builder {
        private boolean showThreadInfo;
        private int methodCount;
        private String tag = "AppLogger";

        public Builder withThreadInfo(boolean showThreadInfo) {
            this.showThreadInfo = showThreadInfo;
            return this;
        }

        public Builder withMethodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        public Builder withTag(String tag) {
            this.tag = tag;
            return this;
        }

        public LogSettings build() {
            return new LogSettings(this);
        }
    }
}
