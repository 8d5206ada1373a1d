/*
 * Unit tests for small reflection helpers built on the Kotlin reflection runtime's internal
 * descriptor and type classes. Interfaces that would otherwise need a full descriptor graph are
 * faked with `fake`, a JDK dynamic proxy that sends each non-Object call to a lambda. One
 * DefaultBuiltIns supplies the Int, Any and Double types the checks compare against. Each test
 * builds its own inputs and depends on no other test.
 */
package unnamed

import kotlin.concurrent.thread
import kotlin.reflect.jvm.internal.impl.builtins.DefaultBuiltIns
import kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.resolve.scopes.DescriptorKindFilter
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitution
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeRefiner
import org.junit.Assert.*
import org.junit.Test
import java.lang.reflect.Proxy

class ReflectPiecesTest {
    /**
     * Builds a JDK proxy of interface T. equals is identity, hashCode is the identity hash and
     * toString is the interface's simple name, so proxies work with assertSame. Every other method
     * reaches answer with its name and its arguments; a no-argument call passes an empty array
     * instead of null. The value answer returns must fit the method's return type: a wrong type
     * fails with ClassCastException, and null for a primitive return fails with
     * NullPointerException.
     */
    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
            when (method.name) {
                "equals" -> proxy === args[0]
                "hashCode" -> System.identityHashCode(proxy)
                "toString" -> T::class.java.simpleName
                else -> answer(method.name, args ?: emptyArray())
            }
        } as T

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own
     * DefaultBuiltIns.
     */
    private val builtIns = DefaultBuiltIns()

    @Test
    fun annotationsFindByPlatformNameAndAnEmptyListIsEmpty() {
        // Every call on this fake returns the platform-dependent value, so any accessor the lookup
        // reads gives that name.
        val platformDependent = fake<AnnotationDescriptor> { _, _ -> PlatformNames.getPlatformDependent() }
        val annotations = Annotations.Companion.INSTANCE.create(listOf(platformDependent))
        // The lookup uses a freshly built FqName rather than the constant, so names are matched by
        // value, not by identity.
        assertSame(platformDependent, annotations.findAnnotation(FqName("kotlin.internal.PlatformDependent")))
        assertTrue(annotations.hasAnnotation(PlatformNames.PLATFORM_DEPENDENT))
        assertFalse(annotations.hasAnnotation(FqName("kotlin.Deprecated")))
        assertFalse(annotations.isEmpty())
        // An empty list yields the shared EMPTY instance rather than a new wrapper, and EMPTY
        // finds nothing.
        assertSame(Annotations.Companion.EMPTY, Annotations.Companion.INSTANCE.create(emptyList()))
        assertNull(Annotations.Companion.EMPTY.findAnnotation(PlatformNames.PLATFORM_DEPENDENT))
    }

    @Test
    fun binaryNameJoinsNestedNamesWithDollar() {
        // Package dots are kept and only the nesting dot inside the relative name becomes $, so
        // a.b with Outer.Inner gives a.b.Outer$Inner.
        assertEquals("a.b.Outer\$Inner", ClassNameUtilsKt.getBinaryName(ClassId(FqName("a.b"), FqName("Outer.Inner"), false)))
        // With the root package there is no prefix and no leading dot.
        assertEquals("Outer\$Inner", ClassNameUtilsKt.getBinaryName(ClassId(FqName.ROOT, FqName("Outer.Inner"), false)))
    }

    @Test
    fun identityEnhancerKeepsTheTypeAndTheThrowingFactoryRefuses() {
        val type = builtIns.intType
        // The class id is ignored and the very same type object comes back.
        assertSame(type, TypeEnhancer.IdentityEnhancer.INSTANCE.enhance(ClassId(FqName("a.b"), FqName("C"), false), type))
        val refused = assertThrows(IllegalArgumentException::class.java) {
            // Any call is refused with IllegalArgumentException, whatever proto type and bounds
            // are passed.
            FlexibleTypeFactory.ThrowingFactory.INSTANCE.create(ProtoBuf.Type.getDefaultInstance(), "id", builtIns.intType, builtIns.anyType)
        }
        assertEquals("This method should not be used.", refused.message)
    }

    @Test
    fun primitiveTypeComesFromTheJvmNameAndVoidHasNone() {
        // The type comes from the wrapped JVM primitive class. int maps to PrimitiveType.INT,
        // while void has no PrimitiveType and yields null.
        assertEquals(PrimitiveType.INT, ReflectJavaPrimitiveType(Int::class.javaPrimitiveType!!).type)
        assertNull(ReflectJavaPrimitiveType(Void.TYPE).type)
        assertTrue(ReflectJavaPrimitiveType(Int::class.javaPrimitiveType!!).annotations.isEmpty())
    }

    @Test
    fun doubleValueIsTheModulesDoubleType() {
        // The fake module answers only getBuiltIns, with the shared builtIns; every other call
        // returns null.
        val module = fake<ModuleDescriptor> { name, _ -> if (name == "getBuiltIns") builtIns else null }
        val value = DoubleValue(1.5)
        assertEquals(builtIns.doubleType, value.getType(module))
        assertEquals(1.5, value.value, 0.0)
        assertEquals("1.5.toDouble()", value.toString())
    }

    @Test
    fun memberScopesAreRefinedOnlyForRefinableDescriptors() {
        // The two scopes are told apart only by identity.
        val plain = fake<MemberScope> { _, _ -> null }
        val refined = fake<MemberScope> { _, _ -> null }
        val refiner = KotlinTypeRefiner.Default.INSTANCE
        val ordinary = fake<ClassDescriptor> { _, _ -> plain }
        // The fake returns refined only when the refiner object is among a call's arguments. The
        // asserts therefore show whether refineMemberScope and refineStaticScope hand the refiner
        // to a refinable descriptor.
        val refinable = fake<RefinableClassDescriptor> { _, args -> if (args.any { it === refiner }) refined else plain }
        // An ordinary descriptor's scopes come back unchanged, because every call on it returns
        // plain.
        assertSame(plain, MemberScopeUtilsKt.refineMemberScope(ordinary, TypeSubstitution.EMPTY, refiner))
        assertSame(plain, MemberScopeUtilsKt.refineStaticScope(ordinary, refiner))
        assertSame(refined, MemberScopeUtilsKt.refineMemberScope(refinable, TypeSubstitution.EMPTY, refiner))
        assertSame(refined, MemberScopeUtilsKt.refineStaticScope(refinable, refiner))
    }

    @Test
    fun enabledKindsLeaveOutFunctionsAndVariables() {
        val all = DescriptorKindFilter.ALL.kindMask
        val callables = DescriptorKindFilter.FUNCTIONS.kindMask or DescriptorKindFilter.VARIABLES.kindMask
        // Enabled equals ALL with the FUNCTIONS and VARIABLES bits cleared, computed as all AND
        // NOT (functions OR variables).
        assertEquals(all and callables.inv(), BitFlag.Enabled.INSTANCE.value)
        assertEquals(0, BitFlag.Disabled.INSTANCE.value)
        assertEquals("Enabled", BitFlag.Enabled.INSTANCE.toString())
    }

    @Test
    fun noOpLockNeverBlocks() {
        // The main thread holds the lock while a second thread locks and unlocks it. A blocking
        // lock would leave that thread still alive after the two-second join.
        NoOpLock.INSTANCE.lock()
        val other = thread { NoOpLock.INSTANCE.lock(); NoOpLock.INSTANCE.unlock() }
        other.join(2000)
        assertFalse(other.isAlive)
        NoOpLock.INSTANCE.unlock()
    }
}
