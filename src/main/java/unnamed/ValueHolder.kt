package unnamed

/**
 * 值持有器
 */
interface ValueHolder<T> {
    /**
     * T may be nullable, so value can be null.
     */
    val value: T
}
