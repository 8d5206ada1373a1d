/*
 * Chooses one push target from a list and retries a token submission on a timer. addTarget fills
 * the static list; register keeps the first supported target, disables the rest, clears the list,
 * wires the listener, enabled state and token callback, then calls init and register. The callback
 * stores the token and channel in static fields, which the task from scheduleRegistration reads
 * every 60 seconds until request.submit succeeds. All state is static and shared; until a token
 * arrives, each pass only asks the current target to register again, or does nothing if none was
 * chosen.
 */
package unnamed;

import android.content.Context;

import com.vallenix.android.solar.push.PushPrefStore;

import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushTargetManager {
    public static final PushTargetManager INSTANCE = new PushTargetManager();
    public static ArrayList<PushTarget> targets = new ArrayList<>();
    public static PushTarget currentTarget;
    /**
     * Two pool threads serve the retry task; scheduleRegistration cancels the previous task before
     * scheduling a new one.
     */
    public static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);
    public static ScheduledFuture<?> scheduledTask;
    public static PushConfig config;
    public static String token;
    public static Integer channel;

    /**
     * Returns -1 when no target has been chosen, else the chosen target's channel.
     */
    public static final int getCurrentChannel() {
        PushTarget currentTarget = PushTargetManager.currentTarget;
        return currentTarget != null ? currentTarget.getChannel() : -1;
    }

    @Nullable
    public static PushConfig resolveConfig(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A config set in the static field takes precedence; otherwise it is read from
        // PushPrefStore on each call.
        return config != null ? config : PushPrefStore.INSTANCE.getPushLogInfo(context);
    }

    public static void register(@NotNull Context context, @NotNull PushListener handler, boolean logEnabled, @NotNull String hostWithScheme, int code) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(handler, "handler");
        Intrinsics.checkNotNullParameter(hostWithScheme, "hostWithScheme");
        Logger.INSTANCE.setEnabled(logEnabled);
        // Reset so the loop below picks afresh; if no target is supported it stays null and every
        // later step is skipped.
        currentTarget = null;

        // Keep the first supported target and disable all others.
        for (PushTarget target : targets) {
            if (currentTarget == null && target.isSupported(context)) {
                currentTarget = target;
            } else {
                target.setEnabled(context, false);
                target.setListener(null);
            }
        }

        // The list is emptied after selection, so a second register call with no new addTarget
        // calls finds no targets and leaves currentTarget null.
        targets.clear();
        if (currentTarget != null) {
            currentTarget.setListener(new PushCallbackWrapper(handler, hostWithScheme, code));
        }

        if (currentTarget != null) {
            currentTarget.setEnabled(context, true);
        }

        if (currentTarget != null) {
            // The token and channel land in static fields that the scheduled task reads.
            currentTarget.setTokenCallback(new PushCallback() {
                @Override
                public void onRegId(@NotNull String token, int channel) {
                    Intrinsics.checkNotNullParameter(token, "token");
                    PushTargetManager.token = token;
                    PushTargetManager.channel = channel;
                }
            });
        }

        if (currentTarget != null) {
            currentTarget.init(context);
        }

        if (currentTarget != null) {
            currentTarget.register(context);
        }

    }

    public static void addTarget(@NotNull PushTarget target) {
        Intrinsics.checkNotNullParameter(target, "target");
        targets.add(target);
    }

    public static void scheduleRegistration(@NotNull final Context context, @NotNull final PushRequest request) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(request, "request");
        ScheduledFuture<?> previousTask = scheduledTask;
        if (previousTask != null) {
            previousTask.cancel(false);
        }

        Runnable task = new Runnable() {
            @Override
            public final void run() {
                try {
                    Logger.log("PushTargetManager", "token: " + token);
                    Logger.log("PushTargetManager", "channel: " + channel);
                    // Both must be set by the token callback before submit is tried; otherwise
                    // this pass re-requests registration and waits for the next tick.
                    if (token == null || channel == null) {
                        // No token yet: ask the current target to register again.
                        PushTarget target = currentTarget;
                        if (target != null) {
                            target.register(context);
                        }
                        return;
                    }

                    // Stop retrying once the request has succeeded.
                    if (request.submit(token, channel)) {
                        ScheduledFuture<?> pushTask;
                        synchronized (PushTargetManager.class) {
                            pushTask = scheduledTask;
                        }
                        if (pushTask != null) {
                            pushTask.cancel(false);
                        }
                    }
                } catch (Throwable e) {
                    // Any failure is logged and swallowed; an exception escaping run would stop
                    // scheduleAtFixedRate from running the task again.
                    Logger.logError("PushTargetManager", "registerSDK error: ", e);
                }

            }
        };
        // Runs at once, then every 60 seconds until a submit succeeds or a new call replaces it. The lock
        // keeps a first pass that succeeds at once from reading the field before it holds this task.
        synchronized (PushTargetManager.class) {
            scheduledTask = executor.scheduleAtFixedRate(task, 0L, 60L, TimeUnit.SECONDS);
        }
    }
}
