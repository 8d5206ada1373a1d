/*
 * Two fixed flag values share one abstract type: Enabled returns a kind mask built from
 * DescriptorKindFilter, Disabled returns zero, and each is used through its single INSTANCE.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.resolve.scopes.DescriptorKindFilter;

import org.jetbrains.annotations.NotNull;

public abstract class BitFlag {

    @Override
    public String toString() {
        // Prints only the nested class name, so the two flags read as Enabled or Disabled.
        return getClass().getSimpleName();
    }

    abstract public int getValue();


    public static final class Enabled extends BitFlag {
        // All kinds except the two excluded masks.
        public static final int MASK = DescriptorKindFilter.ALL.getKindMask() &
                (~(DescriptorKindFilter.FUNCTIONS.getKindMask() | DescriptorKindFilter.VARIABLES.getKindMask()));

        @NotNull
        public static final BitFlag.Enabled INSTANCE = new BitFlag.Enabled();

        @Override
        public int getValue() {
            return MASK;
        }
    }

    public static final class Disabled extends BitFlag {

        @NotNull
        public static final BitFlag.Disabled INSTANCE = new BitFlag.Disabled();

        @Override
        public int getValue() {
            return 0x0;
        }
    }
}
