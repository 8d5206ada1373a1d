/*
 * Declares package-local descriptor interfaces and a list-backed Annotations for the
 * kotlin-reflect pieces here. The companion of RefinableClassDescriptor chooses which scope to
 * return. A descriptor that implements the refinable interface is asked with the type refiner. Any
 * other ClassDescriptor falls back to its own scope and ignores the refiner. Most of the other
 * interfaces declare no members at all.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.Modality
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitution
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeRefiner
import java.util.Collections

// The kotlin-reflect pieces of this package name some descriptor parts by names of their own; these are those names.

/** Annotations over a list (kotlin-reflect's own AnnotationsImpl is not an [Annotations] of this package). */
class AnnotationsImpl(private val annotations: List<AnnotationDescriptor>) : Annotations {
    override fun isEmpty() = annotations.isEmpty()
    /**
     * The iterator runs over an unmodifiable view, so calling its remove throws
     * UnsupportedOperationException and the backing list never changes.
     */
    override fun iterator(): MutableIterator<AnnotationDescriptor> = Collections.unmodifiableList(annotations).iterator()
    override fun findAnnotation(fqName: FqName) = Annotations.DefaultImpls.findAnnotation(this, fqName)
    override fun hasAnnotation(fqName: FqName) = Annotations.DefaultImpls.hasAnnotation(this, fqName)
    override fun toString() = annotations.toString()
}

interface Declaration
interface DeclarationVisibility
interface SimpleKotlinType
interface TypeParameter
interface ReceiverParameter
interface ClassConstructor

interface TypeParameterOwner {
    fun getContainingDeclaration(): Declaration
    fun getDefaultType(): SimpleKotlinType
    fun getDeclaredTypeParameters(): List<TypeParameter>
}

interface MemberDeclaration {
    fun getVisibility(): DeclarationVisibility
    fun getModality(): Modality
}

/** A [ClassDescriptor] whose scopes a module's type refiner can refine; other descriptors give their own scopes. */
interface RefinableClassDescriptor : ClassDescriptor {
    fun getMemberScope(typeSubstitution: TypeSubstitution, kotlinTypeRefiner: KotlinTypeRefiner): MemberScope
    fun getUnsubstitutedMemberScope(kotlinTypeRefiner: KotlinTypeRefiner): MemberScope

    companion object {
        /**
         * A refinable descriptor gets the refiner. Any other ClassDescriptor answers with its
         * plain getMemberScope for the same substitution, so the refiner is dropped for it.
         */
        fun refineMemberScope(descriptor: ClassDescriptor, typeSubstitution: TypeSubstitution, kotlinTypeRefiner: KotlinTypeRefiner): MemberScope =
            (descriptor as? RefinableClassDescriptor)?.getMemberScope(typeSubstitution, kotlinTypeRefiner)
                ?: descriptor.getMemberScope(typeSubstitution)

        /**
         * Makes the same choice for the unsubstituted scope: no substitution is applied, and a
         * non-refinable descriptor returns its unsubstitutedMemberScope property.
         */
        fun refineStaticScope(descriptor: ClassDescriptor, kotlinTypeRefiner: KotlinTypeRefiner): MemberScope =
            (descriptor as? RefinableClassDescriptor)?.getUnsubstitutedMemberScope(kotlinTypeRefiner)
                ?: descriptor.unsubstitutedMemberScope
    }
}

interface FragmentProvider
interface PackageFragment

interface AnnotatedNode
interface NamedNode
interface NodeVisitor<R, D>
