package unnamed

/**
 * 值持有器
 */
typealias ValueHolder<T> = Lazy<T>
