/*
 * Gives class descriptors two refinement helpers: each checks its arguments for null, then passes
 * the class together with the substitution or the refiner to RefinableClassDescriptor.Companion
 * and returns the member or static scope it produces.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope;
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitution;
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeRefiner;

import org.jetbrains.annotations.NotNull;

public final class MemberScopeUtilsKt {
    @NotNull
    public static final MemberScope refineMemberScope(@NotNull ClassDescriptor classDescriptor, @NotNull TypeSubstitution typeSubstitution, @NotNull KotlinTypeRefiner kotlinTypeRefiner) {
        Intrinsics.checkNotNullParameter(classDescriptor, "<this>");
        Intrinsics.checkNotNullParameter(typeSubstitution, "typeSubstitution");
        Intrinsics.checkNotNullParameter(kotlinTypeRefiner, "kotlinTypeRefiner");
        // The "<this>" label in the first null check names the class descriptor as the receiver in
        // the error message.
        return RefinableClassDescriptor.Companion.refineMemberScope(classDescriptor, typeSubstitution, kotlinTypeRefiner);
    }

    @NotNull
    public static final MemberScope refineStaticScope(@NotNull ClassDescriptor classDescriptor, @NotNull KotlinTypeRefiner kotlinTypeRefiner) {
        Intrinsics.checkNotNullParameter(classDescriptor, "<this>");
        Intrinsics.checkNotNullParameter(kotlinTypeRefiner, "kotlinTypeRefiner");
        return RefinableClassDescriptor.Companion.refineStaticScope(classDescriptor, kotlinTypeRefiner);
    }
}
