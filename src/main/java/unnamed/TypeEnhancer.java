package unnamed;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public interface TypeEnhancer {
    @NotNull
    cf1 enhance(@NotNull n81 classId, @NotNull cf1 computedType);

    /**
     * Returns the computed type unchanged for every class id; kept as a single shared instance
     * since it holds no state.
     */
    public static final class IdentityEnhancer implements TypeEnhancer {
        @NotNull
        public static final IdentityEnhancer INSTANCE;

        @Override
        @NotNull
        public cf1 enhance(@NotNull n81 classId, @NotNull cf1 computedType) {
            Intrinsics.checkNotNullParameter(classId, "classId");
            Intrinsics.checkNotNullParameter(computedType, "computedType");
            return computedType;
        }

        static {
            INSTANCE = new IdentityEnhancer();
        }
    }
}
