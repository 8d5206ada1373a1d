/*
 * Hook that takes a class id and a computed SimpleType and returns the type to use; the nested
 * singleton is the variant that changes nothing.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.name.ClassId;
import kotlin.reflect.jvm.internal.impl.types.SimpleType;

import org.jetbrains.annotations.NotNull;

public interface TypeEnhancer {
    @NotNull
    SimpleType enhance(@NotNull ClassId classId, @NotNull SimpleType computedType);

    /**
     * Returns computedType unchanged after null checks and ignores classId; INSTANCE is created
     * once in the static initializer.
     */
    public static final class IdentityEnhancer implements TypeEnhancer {
        @NotNull
        public static final IdentityEnhancer INSTANCE;

        @Override
        @NotNull
        public SimpleType enhance(@NotNull ClassId classId, @NotNull SimpleType computedType) {
            Intrinsics.checkNotNullParameter(classId, "classId");
            Intrinsics.checkNotNullParameter(computedType, "computedType");
            return computedType;
        }

        static {
            INSTANCE = new IdentityEnhancer();
        }
    }
}
