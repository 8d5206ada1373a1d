/*
 * Wraps a non-null CarpProto.Entry as a CarpState, so the entry can travel wherever that state
 * type is expected; the reference is stored and returned unchanged.
 */
package unnamed;

import com.bramenia.android.carp.proto.CarpProto;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class CarpEntryHolder extends CarpState {
    @NotNull
    public final CarpProto.Entry entry;

    public CarpEntryHolder(@NotNull CarpProto.Entry entry) {
        super();
        Intrinsics.checkNotNullParameter(entry, "entry");
        this.entry = entry;
    }

    @NotNull
    public final CarpProto.Entry getEntry() {
        return this.entry;
    }
}
