/*
 * Iterates a float array by index without boxing.
 */
package unnamed

import java.util.NoSuchElementException

/** An iterator over an array of floats. */
class FloatArrayIterator(private val array: FloatArray) : FloatIterator() {
    private var index = 0
    override fun hasNext() = index < array.size

    override fun nextFloat(): Float {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the increment so the index stays at size after an overrun.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
