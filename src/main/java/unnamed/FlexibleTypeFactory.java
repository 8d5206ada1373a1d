/*
 * Declares a factory that builds a FlexibleType from a serialized type proto, an id string and
 * lower and upper bounds; ThrowingFactory is a shared implementation that rejects every call.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.types.FlexibleType;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

import org.jetbrains.annotations.NotNull;

public interface FlexibleTypeFactory {
    @NotNull
    FlexibleType create(@NotNull ProtoBuf.Type proto, @NotNull String flexibleId, @NotNull KotlinType lowerBound,
            @NotNull KotlinType upperBound);

    final class ThrowingFactory implements FlexibleTypeFactory {
        @NotNull
        public static final FlexibleTypeFactory.ThrowingFactory INSTANCE = new FlexibleTypeFactory.ThrowingFactory();

        @Override
        @NotNull
        public FlexibleType create(@NotNull ProtoBuf.Type proto, @NotNull String flexibleId,
                @NotNull KotlinType lowerBound, @NotNull KotlinType upperBound) {
            // Each argument is checked for null first, so a null argument fails in that check
            // before the IllegalArgumentException below is reached.
            Intrinsics.checkNotNullParameter(proto, "proto");
            Intrinsics.checkNotNullParameter(flexibleId, "flexibleId");
            Intrinsics.checkNotNullParameter(lowerBound, "lowerBound");
            Intrinsics.checkNotNullParameter(upperBound, "upperBound");
            throw new IllegalArgumentException("This method should not be used.");
        }
    }
}
