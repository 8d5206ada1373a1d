package unnamed

import java.util.concurrent.atomic.AtomicLong

/** Hands out Carp's sequence ids. */
interface SeqIdGenerator {
    fun next(): Long
}

/** Counts up from 1 in this process. */
class DefaultSeqIdGenerator : SeqIdGenerator {
    private val last = AtomicLong()

    override fun next(): Long = last.incrementAndGet()
}
