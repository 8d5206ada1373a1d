/*
 * Extends the read-only Map with one extra per-key lookup method.
 */
package unnamed

internal interface DefaultMap<K, out V> : Map<K, V> {
    fun getOrImplicitDefault(key: K): V
}
