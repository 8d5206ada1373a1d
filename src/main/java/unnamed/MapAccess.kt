/*
 * Returns the value for key, throwing NoSuchElementException when absent; a stored null counts as
 * present, and DefaultMap supplies its own default.
 */
package unnamed

import java.util.NoSuchElementException

public fun <K, V> Map<K, V>.getOrFail(key: K): V {
    if (this is DefaultMap<K, V>) {
        return this.getOrImplicitDefault(key)
    }
    val value = this[key]
    if (value == null && !containsKey(key)) {
        throw NoSuchElementException("Key $key is missing in the map.")
    }
    @Suppress("UNCHECKED_CAST")
    return value as V
}
