/*
 * Collects one log record: a fixed url and purpose, an optional level, message, throwable and tag,
 * and string parameters kept in insertion order. Setters and put methods can be called in any
 * order and repeated, with later calls replacing earlier values. toCommonLog, toPair or toText
 * then render the same data as a CommonLog, as a url with a key-value map, or as plain text. The
 * reserved keys _purpose, _level, _message and _exception carry the non-parameter fields in the
 * first two forms.
 */
package unnamed;

import android.util.Log;

import com.bramenia.android.common.log.CommonLog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogBuilder
{
    public String message;
    public Throwable throwable;
    public String level;
    /**
     * setTag sets this even when the tag passed is null, so it tells an explicit null tag apart
     * from no tag at all.
     */
    public boolean tagged;
    @Nullable
    public String tag;
    public final String url;
    public final String purpose;
    /**
     * A LinkedHashMap, so toText lists parameters in the order their keys were first put; putting
     * a key again replaces its value but keeps its place.
     */
    public Map<String, String> params;

    public LogBuilder(@NotNull final String url, @NotNull final String purpose) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(purpose, "purpose");
        this.url = url;
        this.purpose = purpose;
        this.params = new LinkedHashMap<String, String>();
    }

    @NotNull
    public final LogBuilder assertLevel() {
        // Level methods return this for chaining and overwrite each other, so the last one called
        // decides _level.
        this.level = "assert";
        return this;
    }

    @NotNull
    public final CommonLog toCommonLog(final boolean sent) {
        final CommonLog.Builder builder = new CommonLog.Builder(this.url);
        builder.put("_purpose", this.purpose);
        final String level = this.level;
        if (level != null) {
            builder.put("_level", level);
        }
        final String message = this.message;
        if (message != null) {
            builder.put("_message", message);
        }
        final Throwable throwable = this.throwable;
        if (throwable != null) {
            String stackTrace;
            // A sent record carries the full stack trace; otherwise simpleInfo cuts it to the
            // first 12288 characters.
            if (sent) {
                stackTrace = Log.getStackTraceString(throwable);
            }
            else {
                stackTrace = this.simpleInfo(throwable);
            }
            Intrinsics.checkNotNullExpressionValue(stackTrace, "if (offline) Log.getStac\u2026(it) else it.simpleInfo()");
            builder.put("_exception", stackTrace);
        }
        builder.setSent(sent);
        return builder.build(this.params);
    }

    @NotNull
    public final Pair<String, Map<String, String>> toPair() {
        final String url = this.url;
        // Copies params so the reserved keys added below do not reach the builder's own map; those
        // keys overwrite any parameter with the same name.
        final HashMap<String, String> hashMap = new HashMap<String, String>(this.params);
        hashMap.put("_purpose", this.purpose);
        final String level = this.level;
        if (level != null) {
            hashMap.put("_level", level);
        }
        final String message = this.message;
        if (message != null) {
            hashMap.put("_message", message);
        }
        final Throwable throwable = this.throwable;
        if (throwable != null) {
            // Unlike toCommonLog, this form always includes the full stack trace.
            hashMap.put("_exception", Log.getStackTraceString(throwable));
        }
        return new Pair<String, Map<String, String>>(url, hashMap);
    }

    @NotNull
    public final String toText() {
        // Writes the message, then one "key: value" line per parameter, then the stack trace, each
        // ending in a newline. For example, message boom with parameter a=1 and no throwable gives
        // boom, newline, a: 1, newline. Level, purpose, url and tag are left out, and with nothing
        // set the result is empty.
        final StringBuilder sb = new StringBuilder();
        final String message = this.message;
        if (message != null) {
            sb.append(message);
            Intrinsics.checkNotNullExpressionValue(sb, "append(value)");
            sb.append('\n');
        }
        for (final Map.Entry<String, String> entry : this.params.entrySet()) {
            sb.append(entry.getKey() + ": " + entry.getValue());
            Intrinsics.checkNotNullExpressionValue(sb, "append(value)");
            sb.append('\n');
        }
        final Throwable throwable = this.throwable;
        if (throwable != null) {
            sb.append(Log.getStackTraceString(throwable));
            Intrinsics.checkNotNullExpressionValue(sb, "append(value)");
            sb.append('\n');
        }
        final String string = sb.toString();
        Intrinsics.checkNotNullExpressionValue(string, "StringBuilder().apply(builderAction).toString()");
        return string;
    }

    @NotNull
    public final LogBuilder errorLevel() {
        this.level = "error";
        return this;
    }

    @Nullable
    public final String setThrowable(@NotNull final Throwable e) {
        Intrinsics.checkNotNullParameter(e, "e");
        this.throwable = e;
        return null;
    }

    @Nullable
    public final String setTag(@Nullable final String tag) {
        this.tagged = true;
        this.tag = tag;
        return null;
    }

    @Nullable
    public final String getTag() {
        return this.tag;
    }

    public final boolean isTagged() {
        return this.tagged;
    }

    public final boolean hasMessage() {
        return this.message != null;
    }

    @NotNull
    public final LogBuilder infoLevel() {
        this.level = "info";
        return this;
    }

    @Nullable
    public final String putDouble(@NotNull final String key, final double value) {
        Intrinsics.checkNotNullParameter(key, "key");
        // String.valueOf gives Java's default text, for example 1.5 for a double and true for a
        // boolean.
        this.params.put(key, String.valueOf(value));
        return null;
    }

    @Nullable
    public final String putFloat(@NotNull final String key, final float value) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.params.put(key, String.valueOf(value));
        return null;
    }

    @Nullable
    public final String putInt(@NotNull final String key, final int value) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.params.put(key, String.valueOf(value));
        return null;
    }

    @Nullable
    public final String putLong(@NotNull final String key, final long value) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.params.put(key, String.valueOf(value));
        return null;
    }

    @Nullable
    public final String putString(@NotNull final String key, @Nullable final String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        String text = value;
        // A null value is stored as the text null, so the key still appears in every rendered
        // form.
        if (value == null) {
            text = "null";
        }
        this.params.put(key, text);
        return null;
    }

    @Nullable
    public final String putBoolean(@NotNull final String key, final boolean value) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.params.put(key, String.valueOf(value));
        return null;
    }

    @Nullable
    public final String setMessage(@NotNull final String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
        return null;
    }

    public final String simpleInfo(@NotNull final Throwable e) {
        final String stackTraceString = Log.getStackTraceString(e);
        Intrinsics.checkNotNullExpressionValue(stackTraceString, "Log.getStackTraceString(this)");
        // Keeps at most the first 12288 characters; shorter traces are returned unchanged.
        return StringsKt.take(stackTraceString, 12288);
    }
}
