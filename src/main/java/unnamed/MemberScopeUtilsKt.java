package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope;
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitution;
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeRefiner;

import org.jetbrains.annotations.NotNull;

public final class MemberScopeUtilsKt {
    @NotNull
    public static final MemberScope refineMemberScope(@NotNull ClassDescriptor refineMemberScope, @NotNull TypeSubstitution typeSubstitution, @NotNull KotlinTypeRefiner kotlinTypeRefiner) {
        Intrinsics.checkNotNullParameter(refineMemberScope, "<this>");
        Intrinsics.checkNotNullParameter(typeSubstitution, "typeSubstitution");
        Intrinsics.checkNotNullParameter(kotlinTypeRefiner, "kotlinTypeRefiner");
        return RefinableClassDescriptor.Companion.refineMemberScope(refineMemberScope, typeSubstitution, kotlinTypeRefiner);
    }

    @NotNull
    public static final MemberScope refineStaticScope(@NotNull ClassDescriptor refineStaticScope, @NotNull KotlinTypeRefiner kotlinTypeRefiner) {
        Intrinsics.checkNotNullParameter(refineStaticScope, "<this>");
        Intrinsics.checkNotNullParameter(kotlinTypeRefiner, "kotlinTypeRefiner");
        return RefinableClassDescriptor.Companion.refineStaticScope(refineStaticScope, kotlinTypeRefiner);
    }
}
