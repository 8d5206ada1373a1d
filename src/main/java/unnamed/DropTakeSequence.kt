package unnamed

/**
 * 索引资源
 */
interface DropTakeSequence<T> : Sequence<T> {
    /**
     * 子资源
     */
    fun drop(count: Int): Sequence<T>
}
