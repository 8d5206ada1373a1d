package unnamed;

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
        Intrinsics.e(module, "module");
        KotlinType doubleType = module.l().z();
        Intrinsics.d(doubleType, "module.builtIns.doubleType");
        return doubleType;
    }

    @NotNull
    @Override
    public String toString() {
        return b().doubleValue() + ".toDouble()";
    }
}
