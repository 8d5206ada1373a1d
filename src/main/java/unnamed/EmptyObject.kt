/*
 * A stateless singleton that can serve as a unique marker value.
 */
package unnamed

internal object EmptyObject
