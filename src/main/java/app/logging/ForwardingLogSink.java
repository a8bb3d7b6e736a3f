/*
 * Adapts a plain LogSink to FilteringLogSink by passing every message straight through and
 * reporting every priority and tag as loggable.
 */
package app.logging;

public class ForwardingLogSink implements FilteringLogSink {
    private final LogSink sink;

    public ForwardingLogSink(LogSink sink) {
        this.sink = sink;
    }

    @Override
    public void log(int priority, String tag, String message) {
        sink.log(priority, tag, message);
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }
}
