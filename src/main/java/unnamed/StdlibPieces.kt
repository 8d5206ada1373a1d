package unnamed

import kotlin.coroutines.CoroutineContext

// The standard-library pieces of this package use names of their own for these parts, internal in the library.

object EmptyIterator {
    val instance: Iterator<Nothing> = emptyList<Nothing>().iterator()
}

open class TextBuilderBase

object SystemProperties {
    @JvmField
    val LINE_SEPARATOR: String = System.lineSeparator()
}

/** A polymorphic coroutine-context key: it stands for its base key too, and casts the elements it finds. */
abstract class AbstractKey<B : CoroutineContext.Element, E : B>(
    baseKey: CoroutineContext.Key<B>,
    private val safeCast: (element: CoroutineContext.Element) -> E?,
) : CoroutineContext.Key<E> {
    private val topmostKey: CoroutineContext.Key<*> = if (baseKey is AbstractKey<*, *>) baseKey.topmostKey else baseKey

    fun tryCast(element: CoroutineContext.Element): E? = safeCast(element)

    fun isSubKey(key: CoroutineContext.Key<*>): Boolean = key === this || topmostKey === key
}
