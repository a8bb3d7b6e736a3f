/*
 * Fans each log call out to the planted sinks after consuming the thread's pending tag, formatting
 * the arguments and appending any throwable's stack trace. Before either reaches that same log
 * path, debug renders collections and arrays by their elements, and json re-indents JSON text.
 */
package app.logging;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each message to every planted sink whose isLoggable accepts it. A tag set through tag()
 * applies to the next call on the same thread only.
 */
public class DefaultLogTree implements LogTree {
    /**
     * A copy-on-write list lets plant and uprootAll run while another thread is iterating it in
     * log.
     */
    private final List<FilteringLogSink> sinks = new CopyOnWriteArrayList<>();
    private final ThreadLocal<String> nextTag = new ThreadLocal<>();

    @Override
    public LogTree tag(String tag) {
        nextTag.set(tag);
        return this;
    }

    @Override
    public void plant(FilteringLogSink sink) {
        sinks.add(sink);
    }

    @Override
    public void debug(Object object) {
        log(Log.DEBUG, null, toText(object));
    }

    @Override
    public void error(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    @Override
    public void error(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    @Override
    public void json(String text) {
        log(Log.DEBUG, null, prettyJson(text));
    }

    @Override
    public void info(String format, Object... args) {
        log(Log.INFO, null, format, args);
    }

    @Override
    public void warn(String format, Object... args) {
        log(Log.WARN, null, format, args);
    }

    @Override
    public void uprootAll() {
        sinks.clear();
    }

    private void log(int priority, Throwable throwable, String message, Object... args) {
        String tag = nextTag.get();
        // The tag is removed before any sink is asked, so it is spent even when no sink accepts
        // the message.
        nextTag.remove();
        // Formatting runs only when there are arguments, so error("100%") passes unchanged while
        // info("%d ms", 5) becomes "5 ms".
        if (message != null && args != null && args.length > 0) {
            message = String.format(message, args);
        }
        if (throwable != null) {
            // With a null message only the stack trace is logged; otherwise the trace follows the
            // message on a new line.
            message = (message == null ? "" : message + "\n") + Log.getStackTraceString(throwable);
        }
        for (FilteringLogSink sink : sinks) {
            if (sink.isLoggable(priority, tag)) {
                sink.log(priority, tag, String.valueOf(message));
            }
        }
    }

    // Arrays (primitive ones too) and collections print their elements, nested arrays included.
    private static String toText(Object object) {
        if (object instanceof Collection) {
            object = ((Collection<?>) object).toArray();
        }
        if (object != null && object.getClass().isArray()) {
            // Wrapping in an Object[] lets deepToString handle primitive arrays too: int[]{1, 2}
            // gives "[[1, 2]]", and cutting the outer brackets leaves "[1, 2]".
            String text = Arrays.deepToString(new Object[]{object});
            return text.substring(1, text.length() - 1);
        }
        return String.valueOf(object);
    }

    private static String prettyJson(String text) {
        String json = text == null ? "" : text.trim();
        try {
            if (json.startsWith("{")) {
                return new JSONObject(json).toString(2);
            }
            if (json.startsWith("[")) {
                return new JSONArray(json).toString(2);
            }
        } catch (JSONException e) {
            // Not JSON: logged as it is.
        }
        // Text that is not JSON, or fails to parse, comes back untrimmed; null stays null, and log
        // prints it as "null".
        return text;
    }
}
