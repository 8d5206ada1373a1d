/*
 * Describes a class declaration for the reflection layer: boolean flags for class variants, its
 * constructors and companion object, and several MemberScope views for looking up its members, one
 * of which is built for a given TypeSubstitution.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind;
import kotlin.reflect.jvm.internal.impl.descriptors.Modality;
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope;
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitution;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ClassDescriptor extends TypeParameterOwner, MemberDeclaration {
    boolean isCompanionObject();

    @NotNull
    Collection<ClassDescriptor> getSealedSubclasses();

    @NotNull
    ReceiverParameter getThisAsReceiverParameter();

    boolean isData();

    /**
     * Nullable, so callers must handle a class that reports no primary constructor.
     */
    @Nullable
    ClassConstructor getUnsubstitutedPrimaryConstructor();

    @NotNull
    MemberScope getStaticScope();

    /**
     * Null when the class reports no companion object, so callers must check before using it.
     */
    @Nullable
    ClassDescriptor getCompanionObjectDescriptor();

    @NotNull
    MemberScope getMemberScope(@NotNull TypeSubstitution typeSubstitution);

    /**
     * Narrows the return type to ClassDescriptor, so the original of a class is again a class.
     */
    @NotNull
    ClassDescriptor getOriginal();

    @Override
    @NotNull
    Declaration getContainingDeclaration();

    @NotNull
    ClassKind getKind();

    @Override
    @NotNull
    DeclarationVisibility getVisibility();

    @Override
    @NotNull
    Modality getModality();

    boolean isInline();

    @NotNull
    Collection<ClassConstructor> getConstructors();

    @Override
    @NotNull
    SimpleKotlinType getDefaultType();

    @Override
    @NotNull
    List<TypeParameter> getDeclaredTypeParameters();

    boolean isFun();

    @NotNull
    MemberScope getUnsubstitutedInnerClassesScope();

    boolean isValue();

    @NotNull
    MemberScope getUnsubstitutedMemberScope();
}
