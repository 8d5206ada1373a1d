/*
 * Keeps listeners in insertion order and offers each event to them in turn until one reports it
 * handled. A listener is told it was attached before it joins the list, and the same instance,
 * checked by identity, is never added twice.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds event listeners and dispatches events to them.
 */
public class ObserverList<T> {
  public List<Listener<T>> listeners = new LinkedList<>();

  @NonNull public ObserverList<T> addListener(@NonNull Listener<T> listener) {
    for (Listener<T> l : this.listeners) if (l == listener) return this;
    listener.onAttach(this);
    this.listeners.add(listener);
    return this;
  }

  public boolean dispatch(@NonNull String eventName, @Nullable T data) {
    for (Listener<T> l : this.listeners) if (l.onEvent(eventName, data)) return true;
    return false;
  }

  public interface Listener<T> {
    void onAttach(@NonNull ObserverList<T> list);

    boolean onEvent(@NonNull String eventName, @Nullable T data);
  }
}
