/*
 * Answers DeviceInfo queries: the phone number is the value passed in, SIM ID and carrier name
 * come from one SimCardInfo built at construction, device ID and IMSI come from DeviceIdReader and
 * are converted to strings, and OAID is always null.
 */
package unnamed;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeviceInfoProvider implements DeviceInfo {
    public final Context context;
    public final String phoneNumber;
    public SimCardInfo simCardInfo;

    public DeviceInfoProvider(@NotNull Context context, @NotNull String phoneNumber) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(phoneNumber, "phoneNumber");
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.simCardInfo = new SimCardInfo(context);
    }

    @Override
    @NotNull
    public String getSimId() {
        String simId = this.simCardInfo.getSimId();
        // A missing SIM ID becomes an empty string so that the @NotNull contract holds.
        if (simId == null) {
            return "";
        }
        return simId;
    }

    @Override
    @NotNull
    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    @Override
    @NotNull
    public String getProvidersName() {
        String providersName = this.simCardInfo.getProvidersName();
        // There is no such fallback here: a null carrier name makes this check throw.
        Intrinsics.checkNotNullExpressionValue(providersName, "simCardInfo.providersName");
        return providersName;
    }

    @Override
    @NotNull
    public String getDeviceId() {
        return String.valueOf(DeviceIdReader.getDeviceId(this.context));
    }

    @Override
    @Nullable
    public String getOaid() {
        return null;
    }

    @Override
    @NotNull
    public String getImsi() {
        return String.valueOf(DeviceIdReader.getImsi(this.context));
    }
}
