/*
 * Implements PushTarget for devices whose manufacturer string contains "oppo" or "OnePlus",
 * handing the work to HeytapPushManager. isSupported matches the manufacturer, initialises the SDK
 * and asks it whether push works. register reads the app key and secret from configuration and
 * passes a callback service built by createCallbackService. The listener and token callback live
 * in static fields shared by every instance and are read back through Companion, so a successful
 * registration reports to whichever callback was set last. setEnabled turns two message-service
 * components on or off together.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.vallenix.android.solar.push.oppo.component.AppPushMessageService;
import com.vallenix.android.solar.push.oppo.component.PushMessageService;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OppoPushTarget implements PushTarget {

    public final String tag = "OppoPushTarget";

    @Override
    public void setEnabled(@NotNull final Context context, boolean active) {
        // Both service components get the same flag, so they always end up in the same enabled
        // state.
        ComponentToggler.setComponentEnabled(context, PushMessageService.class, active);
        ComponentToggler.setComponentEnabled(context, AppPushMessageService.class, active);
    }

    @Override
    public void register(@NotNull final Context context) {
        final String appKey = ComponentToggler.getConfigValue(context, "OPPO_APP_KEY");
        final String appSecret = ComponentToggler.getConfigValue(context, "OPPO_APP_SECRET");
        // The application context is passed to the SDK rather than the context the caller
        // supplied.
        HeytapPushManager.register(context.getApplicationContext(), appKey, appSecret, createCallbackService());
    }

    @Override
    public void setTokenCallback(@NotNull final PushCallback callback) {
        // Stored statically, so a later call replaces the callback for every instance and for any
        // registration result still pending.
        m_registrationCallback = callback;
    }

    @Override
    public void setListener(@Nullable final PushListener listener) {
        m_pushListener = listener;
    }

    @Override
    public void init(@NotNull final Context context) {
        HeytapPushManager.init(context, false);
    }

    @Override
    public boolean isSupported(@NotNull final Context context) {
        boolean result = false;
        // Case-insensitive substring match: for example "OPPO" or "oneplus" passes, and any other
        // brand returns false without touching the SDK.
        if (StringsKt.contains(Build.MANUFACTURER, "oppo", true)) {
            result = true;
        } else {
            if (StringsKt.contains(Build.MANUFACTURER, "OnePlus", true)) {
                result = true;
            }
        }
        if (result) {
            // The SDK is initialised before isSupportPush is queried, so the check does not depend
            // on init having been called first.
            HeytapPushManager.init(context, false);
            return HeytapPushManager.isSupportPush();
        } else {
            return false;
        }
    }

    @Nullable
    public static PushListener m_pushListener;

    @Nullable
    public static PushCallback m_registrationCallback;


    @Override
    public int getChannel() {
        // Must stay equal to the channel passed to onRegId in onRegister.
        return 6;
    }

    /**
     * Each call builds a new callback object; only onRegister acts on its result, and the other
     * methods just log.
     */
    public final ICallBackResultService createCallbackService() {
        return new ICallBackResultService() {

            @Override
            public void onRegister(int responseCode, @Nullable final String registerId) {
                // 注册失败或 registerId 为空时视为失败
                boolean failed;
                // Code 0 with "abc" succeeds; a non-zero code, or code 0 with a null, empty or
                // whitespace-only id, fails and is only logged.
                if (responseCode != 0) {
                    failed = true;
                } else if (registerId != null && !StringsKt.isBlank(registerId)) {
                    failed = false;
                } else {
                    failed = true;
                }
                if (failed) {
                    Logger.log(tag, "onRegister fail responseCode: " + responseCode);
                } else {
                    // The static callback is read when the result arrives; if none is set, the id
                    // is dropped but success is still logged.
                    PushCallback callback = Companion.getRegistrationCallback();
                    if (callback != null) {
                        callback.onRegId(registerId, 6);
                    }
                    Logger.log(tag, "onRegister success");
                }
            }

            @Override
            public void onUnRegister(int responseCode) {
                Logger.log(tag, "onUnRegister");
            }

            @Override
            public void onSetPushTime(int responseCode, @Nullable String registerId) {
                Logger.log(tag, "onSetPushTime");
            }

            @Override
            public void onGetPushStatus(int responseCode, int status) {
                Logger.log(tag, "onGetPushStatus");
            }

            @Override
            public void onGetNotificationStatus(int responseCode, int status) {
                Logger.log(tag, "onGetNotificationStatus");
            }
        };
    }

    public static final Companion Companion = new Companion();
    /**
     * Gives access to the two static fields and holds no state of its own.
     */
    public static final class Companion {

        @Nullable
        public final PushListener getPushListener() {
            return OppoPushTarget.m_pushListener;
        }

        @Nullable
        public final PushCallback getRegistrationCallback() {
            return OppoPushTarget.m_registrationCallback;
        }
    }
}
