package unnamed

/**
 * 索引资源
 */
interface IndexedSource<T> : IndexedCollection<T> {
    /**
     * 子资源
     */
    fun subSource(index: Int): IndexedCollection<T>
}
