package unnamed

object EmptySequence : Sequence<Nothing>, DropTakeSequence<Nothing>{
  override fun iterator(): Iterator<Nothing> {
    return EmptyIterator.instance
  }

  /**
   * Dropping any count from this empty sequence gives the same instance.
   */
  override fun drop(count: Int) = EmptySequence
}
