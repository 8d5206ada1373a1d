package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor;
import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

import org.jetbrains.annotations.NotNull;

/*
 * Constant of floating-point type.
 */
public final class DoubleValue extends ConstantValue<Double> {
    public DoubleValue(double value) {
        super(value);
    }

    @NotNull
    @Override
    public KotlinType getType(@NotNull ModuleDescriptor module) {
        Intrinsics.checkNotNullParameter(module, "module");
        // The type is fetched from the given module's built-ins on each call and is not held by
        // the constant.
        KotlinType doubleType = module.getBuiltIns().getDoubleType();
        Intrinsics.checkNotNullExpressionValue(doubleType, "module.builtIns.doubleType");
        return doubleType;
    }

    @NotNull
    @Override
    public String toString() {
        return getValue().doubleValue() + ".toDouble()";
    }
}
