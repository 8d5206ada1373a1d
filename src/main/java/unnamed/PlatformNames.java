package unnamed;

import org.jetbrains.annotations.NotNull;

public final class PlatformNames {
    @NotNull
    public static final QualifiedName PLATFORM_DEPENDENT = new QualifiedName("kotlin.internal.PlatformDependent");

    @NotNull
    public static final QualifiedName getPlatformDependent() {
        return PLATFORM_DEPENDENT;
    }
}
