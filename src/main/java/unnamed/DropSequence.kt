/*
 * Lazily skips the first count elements of a wrapped sequence. Chained drops merge into a single
 * wrapper, and the skipping happens on the first hasNext or next call.
 */
package unnamed

internal class DropSequence<T>(
    private val sequence: Sequence<T>,
    private val count: Int
) : Sequence<T>, DropTakeSequence<T> {
    init {
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    override fun drop(count: Int): Sequence<T> {
        // The sum can overflow to a negative number, for example Int.MAX_VALUE plus 1, and in that
        // case the wrappers are nested instead of merged.
        val remaining = this.count + count
        return if (remaining < 0) DropSequence(this, count) else DropSequence(
            sequence,
            remaining
        )
    }

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator: Iterator<T> = sequence.iterator()
        var left = count

        private fun drop() {
            while (left > 0 && iterator.hasNext()) {
                iterator.next()
                left--
            }
        }

        override fun hasNext(): Boolean {
            drop()
            return iterator.hasNext()
        }

        override fun next(): T {
            drop()
            return iterator.next()
        }
    }
}
