package unnamed;

import android.util.LongSparseArray;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Caches copies of MotionEvents under increasing EventIds.
 */
public final class TouchEventCache {

  /**
   * Shared cache, created lazily by getInstance and returned on every later call.
   */
  public static TouchEventCache instance;

  // Maintains a mapping from EventIds Longs to Java MotionEvents.
  public final LongSparseArray<MotionEvent> pendingEvents = new LongSparseArray<>();

  // A PriorityQueue with ascending order, which stores the EventIds for all pending MotionEvents.
  public final PriorityQueue<Long> pendingIds = new PriorityQueue<>();

  public static TouchEventCache getInstance() {
    if (instance == null) {
      instance = new TouchEventCache();
    }
    return instance;
  }

  /**
   * Retrieves the previously stored MotionEvent associated with the given EventId.
   *
   * <p>Once this method is called, the EventId supplied as an argument will be immediately removed
   * from the cache along with all older events.
   *
   * @param eventId  The EventId associated with the cached MotionEvent to be retrieved.
   * @return the MotionEvent previously stored with the associated EventId.
   */
  @Nullable
  public MotionEvent consume(EventId eventId) {
    // Remove all old events.
    while (!pendingIds.isEmpty() && pendingIds.peek() < eventId.getValue()) {
      // Ids poll in ascending order, so this drops every entry older than eventId and stops at the
      // first id that is not older.
      pendingEvents.remove(pendingIds.poll());
    }
    // Remove exactly the MotionEvent that is associated with the EventId that was passed in.
    if (!pendingIds.isEmpty() && pendingIds.peek() == eventId.getValue()) {
      // Unboxed for ==, so ids compare by value; the map entry for this id is read and removed
      // below.
      pendingIds.poll();
    }

    // Null if the id was never stored, was already consumed, or was dropped by consuming a newer
    // id.
    MotionEvent event = pendingEvents.get(eventId.getValue());
    pendingEvents.remove(eventId.getValue());
    return event;
  }

  /**
   * Stores a copy of the supplied MotionEvent in the cache and returns the EventId associated with this storage operation.
   *
   * <p>Multiple copies of the same MotionEvent must be stored separately under different EventIds.
   *
   * @param event  The MotionEvent to be cached.
   * @return the EventId associated with the storage transaction.
   */
  public EventId store(MotionEvent event) {
    // Ids come from a shared counter, so each store gets a larger id than every earlier one.
    EventId eventId = EventId.next();
    // Caches a copy made by MotionEvent.obtain, so the caller may recycle its own event.
    pendingEvents.put(eventId.getValue(), MotionEvent.obtain(event));
    pendingIds.add(eventId.getValue());
    return eventId;
  }

  /**
   * Identifier of a cached MotionEvent.
   */
  public static class EventId {

    public final long value;

    public static final AtomicLong counter = new AtomicLong(0L);

    public EventId(long value) {
      this.value = value;
    }

    public long getValue() {
      return value;
    }

    public static long valueOf(EventId eventId) {
      return eventId.value;
    }

    /**
     * The first id is 1, and each call returns one more than the last, across threads.
     */
    public static EventId next() {
      return of(counter.incrementAndGet());
    }

    public static EventId of(long value) {
      return new EventId(value);
    }
  }
}
