/*
 * Holds the three fields shared by every request and turns them into a string-keyed map.
 * Construction throws on a null udid or sdkVersion before any field is set. productId is a
 * primitive and accepts any int, including zero or a negative value.
 */
package unnamed;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RequestCommonParams {

    /**
     * Common request parameters. Immutable; equals and hashCode cover all three fields.
     */
    public final int productId;

    @NotNull
    public final String udid;

    @NotNull
    public final String sdkVersion;

    public RequestCommonParams(int productId, @NotNull String udid, @NotNull String sdkVersion) {
        Intrinsics.checkNotNullParameter(udid, "udid");
        Intrinsics.checkNotNullParameter(sdkVersion, "sdkVersion");
        this.productId = productId;
        this.udid = udid;
        this.sdkVersion = sdkVersion;
    }

    /**
     * The map's keys match the field names, and iteration follows the order productId, udid,
     * sdkVersion because mapOf keeps insertion order.
     */
    @NotNull
    public final Map<String, String> toMap() {
        // productId is sent as its decimal text, for example 42 becomes "42".
        return MapsKt.mapOf(TuplesKt.to("productId", String.valueOf(this.productId)), TuplesKt.to("udid", this.udid), TuplesKt.to("sdkVersion", this.sdkVersion));
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The same reference returns true at once. Otherwise null or any other type fails the
        // instanceof check, and any one differing field gives false.
        if (this != other) {
            if (!(other instanceof RequestCommonParams)) {
                return false;
            }
            RequestCommonParams that = (RequestCommonParams) other;
            if (this.productId != that.productId || !Intrinsics.areEqual(this.udid, that.udid) || !Intrinsics.areEqual(this.sdkVersion, that.sdkVersion)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines as (productId*31 + udidHash)*31 + sdkHash, for example productId 2 gives (62 +
        // h1)*31 + h2. Overflow wraps silently.
        int result = this.productId * 31;
        String udid = this.udid;
        // The null branches never fire for an object built through the constructor, which rejects
        // nulls, so both hashes come from the strings themselves.
        int hashCode = (result + (udid != null ? udid.hashCode() : 0)) * 31;
        String sdkVersion = this.sdkVersion;
        return hashCode + (sdkVersion != null ? sdkVersion.hashCode() : 0);
    }

    @Override
    @NotNull
    public String toString() {
        return "RequestCommonParams(productId=" + this.productId + ", udid=" + this.udid + ", sdkVersion=" + this.sdkVersion + ")";
    }
}
