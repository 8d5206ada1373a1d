/*
 * Builds log entries from caller lambdas and sends them to Logcat, a shared listener and
 * CommonLogClient. Each level method makes a LogBuilder from the url and the subclass's getTag(),
 * then lets lazyBuild fill it in and supply a message. When debugMode is set it then prints to
 * Logcat, and after that it notifies logListener for tagged entries, sets the level and forwards
 * the entry. The static debugMode and logListener are shared by every subclass instance, so
 * setting them once affects all loggers.
 */
package unnamed;

import android.util.Log;

import com.bramenia.android.common.log.CommonLogClient;

import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public abstract class BaseLogger {
    /**
     * Turns Logcat output on, makes assertCondition throw instead of reporting, and is the only
     * gate for devLog.
     */
    public static boolean debugMode;
    public static LogListener logListener;

    public BaseLogger() {
    }

    public BaseLogger(DefaultConstructorMarker marker) {
        this();
    }

    @NotNull
    public abstract String getTag();

    /**
     * Default-argument bridge: mask bit 2 resets detailedOnly to false, so callers passing mask 2
     * reach the two-record path of log; a non-null marker is rejected.
     */
    public static void log$default(BaseLogger logger, LogBuilder entry, boolean detailedOnly, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: log");
        }
        if ((mask & 2) != 0) {
            detailedOnly = false;
        }
        logger.log(entry, detailedOnly);
    }

    /**
     * With detailedOnly false, two records go to CommonLogClient, first toCommonLog(false) and
     * then toCommonLog(true); with true only the second is sent.
     */
    public final void log(LogBuilder entry, boolean detailedOnly) {
        if (!detailedOnly) {
            CommonLogClient.log(entry.toCommonLog(false));
        }
        CommonLogClient.log(entry.toCommonLog(true));
    }

    public final void notifyListener(LogBuilder entry) {
        // Untagged entries and a null listener are skipped; the listener gets both halves of
        // toPair plus the entry's tag.
        if (entry.isTagged()) {
            LogListener listener = logListener;
            if (listener != null) {
                Pair<String, Map<String, String>> pair = entry.toPair();
                listener.onLog(pair.component1(), pair.component2(), entry.getTag());
            }
        }
    }

    public final void assertCondition(boolean condition, @NotNull String url, @NotNull Function1<? super LogBuilder, String> lazyBuild) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(lazyBuild, "lazyBuild");
        // A true condition returns before the lambda runs, so the passing path builds no entry at
        // all.
        if (condition) {
            return;
        }
        LogBuilder entry = new LogBuilder(url, this.getTag());
        String message = lazyBuild.invoke(entry);
        // The returned string is used only when the lambda did not already set a message on the
        // entry; a null return leaves the entry as it is.
        if (message != null && !entry.hasMessage()) {
            entry.setMessage(message);
        }
        if (debugMode) {
            // In debugMode the failure throws before the listener or CommonLogClient sees it.
            throw new AssertionError((Object)entry.toText());
        }
        this.notifyListener(entry);
        entry.assertLevel();
        BaseLogger.log$default(this, entry, false, 2, null);
    }

    public final void devLog(@NotNull String url, @NotNull Function1<? super LogBuilder, String> lazyBuild) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(lazyBuild, "lazyBuild");
        // Outside debugMode the lambda is never invoked and nothing is logged; in debugMode the
        // entry goes only to the listener and Logcat.
        if (debugMode) {
            LogBuilder entry = new LogBuilder(url, this.getTag());
            String message = lazyBuild.invoke(entry);
            if (message != null && !entry.hasMessage()) {
                entry.setMessage(message);
            }
            this.notifyListener(entry);
            Log.d(url, entry.toText());
        }
    }

    public final void error(@NotNull String url, @NotNull Function1<? super LogBuilder, String> lazyBuild) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(lazyBuild, "lazyBuild");
        LogBuilder entry = new LogBuilder(url, this.getTag());
        String message = lazyBuild.invoke(entry);
        if (message != null && !entry.hasMessage()) {
            entry.setMessage(message);
        }
        if (debugMode) {
            Log.e(url, entry.toText());
        }
        this.notifyListener(entry);
        entry.errorLevel();
        BaseLogger.log$default(this, entry, false, 2, null);
    }

    public final void info(@NotNull String url, @NotNull Function1<? super LogBuilder, String> lazyBuild) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(lazyBuild, "lazyBuild");
        LogBuilder entry = new LogBuilder(url, this.getTag());
        String message = lazyBuild.invoke(entry);
        if (message != null && !entry.hasMessage()) {
            entry.setMessage(message);
        }
        if (debugMode) {
            Log.i(url, entry.toText());
        }
        this.notifyListener(entry);
        entry.infoLevel();
        BaseLogger.log$default(this, entry, false, 2, null);
    }

    public final void debug(@NotNull String url, @NotNull Function1<? super LogBuilder, String> lazyBuild) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(lazyBuild, "lazyBuild");
        LogBuilder entry = new LogBuilder(url, this.getTag());
        String message = lazyBuild.invoke(entry);
        if (message != null && !entry.hasMessage()) {
            entry.setMessage(message);
        }
        if (debugMode) {
            Log.d(url, entry.toText());
        }
        this.notifyListener(entry);
        // Unlike error and info, debug sets no level and sends only the toCommonLog(true) record.
        this.log(entry, true);
    }
}
