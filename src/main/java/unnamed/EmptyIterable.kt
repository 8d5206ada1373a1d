package unnamed

object EmptyIterable : IndexedCollection<Nothing>, IndexedSource<Nothing>{
  override fun iterator(): Iterator<Nothing> {
    return EmptyIterator.instance
  }

  /**
   * Any sub-source of this empty source is the same instance, whatever the index.
   */
  override fun subSource(index: Int) = EmptyIterable
}
