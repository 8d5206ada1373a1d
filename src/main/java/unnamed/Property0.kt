package unnamed

import kotlin.jvm.functions.Function0
import kotlin.reflect.KProperty

/**
 * Property read with no receiver; invoking it as Function0 returns the value.
 */
public interface Property0<out V> : KProperty<V>, Function0<V>  {
    public val delegate: Any?

    public interface Getter0<out V> : KProperty.Getter<V>, Function0<V>
    override val getter : Getter0<V>
}
