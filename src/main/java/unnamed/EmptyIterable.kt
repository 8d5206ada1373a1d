package unnamed

object EmptyIterable : IndexedCollection, IndexedSource{
  override fun iterator(): Iterator<Any?> {
    return EmptyIterator.instance
  }

  /**
   * Any sub-source of this empty source is the same instance, whatever the index.
   */
  override fun subSource(index: Int) = EmptyIterable
}
