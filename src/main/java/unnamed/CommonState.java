/*
 * Immutable holder for user, device and host-app fields plus a free-form string map, with value
 * semantics in the style of a Kotlin data class. The constructor and copy reject null references,
 * and equals and hashCode cover all eight fields. copy$default builds a changed copy by choosing,
 * for each field, between the current value and an argument.
 */
package unnamed;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommonState {
    public final int userId;

    @NotNull
    public final String deviceId;
    public final int hostProductId;

    @NotNull
    public final String osVersion;

    @NotNull
    public final String hostAppVersion;

    @NotNull
    public final String model;

    @NotNull
    public final String manufacturer;

    /**
     * The caller's map is stored as given, not copied, so later changes to that map show up in
     * equals, hashCode and toString.
     */
    @NotNull
    public final Map<String, String> extension;

    public CommonState(int userId, @NotNull String deviceId, int hostProductId, @NotNull String osVersion,
               @NotNull String hostAppVersion, @NotNull String model,
               @NotNull String manufacturer, @NotNull Map<String, String> extension) {
        // Each reference argument is checked before any field is assigned, so a null argument
        // throws and no partly built instance is returned.
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(osVersion, "osVersion");
        Intrinsics.checkNotNullParameter(hostAppVersion, "hostAppVersion");
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(manufacturer, "manufacturer");
        Intrinsics.checkNotNullParameter(extension, "extension");
        this.userId = userId;
        this.deviceId = deviceId;
        this.hostProductId = hostProductId;
        this.osVersion = osVersion;
        this.hostAppVersion = hostAppVersion;
        this.model = model;
        this.manufacturer = manufacturer;
        this.extension = extension;
    }

    @NotNull
    public final String getDeviceId() {
        return this.deviceId;
    }

    @NotNull
    public final Map<String, String> getExtension() {
        return this.extension;
    }

    @NotNull
    public final String getHostAppVersion() {
        return this.hostAppVersion;
    }

    public final int getHostProductId() {
        return this.hostProductId;
    }

    @NotNull
    public final String getManufacturer() {
        return this.manufacturer;
    }

    @NotNull
    public final String getModel() {
        return this.model;
    }

    @NotNull
    public final String getOsVersion() {
        return this.osVersion;
    }

    public final int getUserId() {
        return this.userId;
    }

    /**
     * Each set mask bit keeps the current value instead of the argument: 1 userId, 2 deviceId, 4
     * hostProductId, 8 osVersion, 0x10 hostAppVersion, 0x20 model, 0x40 manufacturer, 0x80
     * extension. For example, mask 0xFE keeps everything except userId, so only the userId
     * argument is used; marker is ignored.
     */
    public static CommonState copy$default(CommonState state, int userId, String deviceId, int hostProductId, String osVersion, String hostAppVersion, String model, String manufacturer, Map extension, int mask, Object marker) {
        return state.copy((mask & 1) != 0 ? state.userId : userId, (mask & 2) != 0 ? state.deviceId : deviceId, (mask & 4) != 0 ? state.hostProductId : hostProductId, (mask & 8) != 0 ? state.osVersion : osVersion, (mask & 0x10) != 0 ? state.hostAppVersion : hostAppVersion, (mask & 0x20) != 0 ? state.model : model, (mask & 0x40) != 0 ? state.manufacturer : manufacturer, (mask & 0x80) != 0 ? state.extension : extension);
    }

    @NotNull
    public final CommonState copy(int userId, @NotNull String deviceId, int hostProductId, @NotNull String osVersion,
                          @NotNull String hostAppVersion, @NotNull String model, @NotNull String manufacturer,
                          @NotNull Map<String, String> extension) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(osVersion, "osVersion");
        Intrinsics.checkNotNullParameter(hostAppVersion, "hostAppVersion");
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(manufacturer, "manufacturer");
        Intrinsics.checkNotNullParameter(extension, "extension");
        // Returns a new instance even when every argument equals the current field.
        return new CommonState(userId, deviceId, hostProductId, osVersion, hostAppVersion, model, manufacturer, extension);
    }

    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof CommonState) {
            CommonState that = (CommonState)other;
            // Ints compare by value and the strings and the map by equals, so two states built
            // from equal but distinct maps are equal.
            if (this.userId == that.userId && Intrinsics.areEqual(this.deviceId, that.deviceId) && this.hostProductId == that.hostProductId && Intrinsics.areEqual(this.osVersion, that.osVersion) && Intrinsics.areEqual(this.hostAppVersion, that.hostAppVersion) && Intrinsics.areEqual(this.model, that.model) && Intrinsics.areEqual(this.manufacturer, that.manufacturer) && Intrinsics.areEqual(this.extension, that.extension)) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31: result = ((userId*31 +
        // h(deviceId))*31 + hostProductId)*31. Each later field is then added and multiplied by
        // 31, and extension is added last without multiplying, covering the same fields that
        // equals compares.
        int result = this.userId * 31;
        String deviceId = this.deviceId;
        result = ((result + (deviceId != null ? deviceId.hashCode() : 0)) * 31 + this.hostProductId) * 31;
        String osVersion = this.osVersion;
        result = (result + (osVersion != null ? osVersion.hashCode() : 0)) * 31;
        String hostAppVersion = this.hostAppVersion;
        result = (result + (hostAppVersion != null ? hostAppVersion.hashCode() : 0)) * 31;
        String model = this.model;
        result = (result + (model != null ? model.hashCode() : 0)) * 31;
        String manufacturer = this.manufacturer;
        result = (result + (manufacturer != null ? manufacturer.hashCode() : 0)) * 31;
        Map<String, String> extension = this.extension;
        return result + (extension != null ? extension.hashCode() : 0);
    }

    @NotNull
    public String toString() {
        // Prints every field by name in declaration order, and the map through its own toString.
        return "CommonState(userId=" + this.userId + ", deviceId=" + this.deviceId + ", hostProductId=" + this.hostProductId + ", osVersion=" + this.osVersion + ", hostAppVersion=" + this.hostAppVersion + ", model=" + this.model + ", manufacturer=" + this.manufacturer + ", extension=" + this.extension + ")";
    }
}
