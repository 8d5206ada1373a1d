/*
 * Non-map arguments give null here; Flutter's argument() throws ClassCastException.
 */
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}
