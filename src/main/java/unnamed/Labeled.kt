/*
 * Types implementing this expose a string label.
 */
package unnamed

interface Labeled {
    val label: String
}
