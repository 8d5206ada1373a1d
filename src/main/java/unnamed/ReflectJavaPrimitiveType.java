/*
 * Wraps a primitive java.lang.Class as a Java primitive type for Kotlin reflection and maps it to
 * a Kotlin PrimitiveType by the class's name.
 */
package unnamed;

import java.util.Collection;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType;
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectJavaType;
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaAnnotation;
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaPrimitiveType;
import kotlin.reflect.jvm.internal.impl.resolve.jvm.JvmPrimitiveType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReflectJavaPrimitiveType extends ReflectJavaType implements JavaPrimitiveType {
    /**
     * Backs isDeprecatedInJavaDoc and is false unless a caller sets it, since the constructor
     * leaves it alone.
     */
    public boolean deprecated;
    @NotNull
    public final Class<?> reflectType;
    @NotNull
    public final Collection<JavaAnnotation> annotations;

    public ReflectJavaPrimitiveType(@NotNull Class<?> reflectType) {
        Intrinsics.checkNotNullParameter(reflectType, "reflectType");
        this.reflectType = reflectType;
        // No type annotations are recorded for a primitive here, so the collection is always
        // empty.
        this.annotations = CollectionsKt.emptyList();
    }

    @Override
    @Nullable
    public PrimitiveType getType() {
        // void has no Kotlin primitive counterpart and yields null; other classes are looked up by
        // name, so int.class, whose name is "int", maps to the int entry of JvmPrimitiveType.
        if (Intrinsics.areEqual(getReflectType(), Void.TYPE)) {
            return null;
        }
        return JvmPrimitiveType.get(getReflectType().getName()).getPrimitiveType();
    }

    @Override
    @NotNull
    public Class<?> getReflectType() {
        return this.reflectType;
    }

    @Override
    @NotNull
    public Collection<JavaAnnotation> getAnnotations() {
        return this.annotations;
    }

    @Override
    public boolean isDeprecatedInJavaDoc() {
        return this.deprecated;
    }
}
