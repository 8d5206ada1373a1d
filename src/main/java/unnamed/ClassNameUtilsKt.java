/*
 * Builds a JVM binary class name from a ClassId by turning nesting dots into '$' and prefixing the
 * package unless it is the root: package a.b with Outer.Inner gives a.b.Outer$Inner, and the root
 * package gives Outer$Inner.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.name.ClassId;
import kotlin.text.StringsKt;

public final class ClassNameUtilsKt {
    public static final String getBinaryName(ClassId classId) {
        return computeBinaryName(classId);
    }

    public static final String computeBinaryName(ClassId classId) {
        String relativeName = classId.getRelativeClassName().asString();
        Intrinsics.checkNotNullExpressionValue(relativeName, "relativeClassName.asString()");
        String binaryRelativeName = StringsKt.replace(relativeName, '.', '$', false);
        return !classId.getPackageFqName().isRoot() ? classId.getPackageFqName() + "." + binaryRelativeName : binaryRelativeName;
    }
}
