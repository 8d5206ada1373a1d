@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.LazyThreadSafetyMode

/**
 * 使用指定的[initializer]函数，初始化一个线程安全（同步）的惰性值。
 */
public fun <T> lazySynchronized(initializer: () -> T): ValueHolder<T> =
    kotlin.lazy(initializer)

/**
 * 使用指定的[mode]和[initializer]函数，初始化一个惰性值。
 */
public fun <T> lazy(mode: LazyThreadSafetyMode, initializer: () -> T): ValueHolder<T> =
    when (mode) {
        // Each mode maps to its own implementation, and the when covers every enum value.
        LazyThreadSafetyMode.SYNCHRONIZED -> kotlin.lazy(mode, initializer)
        LazyThreadSafetyMode.PUBLICATION -> kotlin.lazy(mode, initializer)
        // NONE does no locking, so the value should be initialized and read on one thread.
        LazyThreadSafetyMode.NONE -> UnsafeLazyImpl(initializer)
    }
