package unnamed

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A value that observers watch: a new observer gets the current value at once, then every new one.
 */
class Observable<T>(initial: T? = null) {
    private val observers = CopyOnWriteArrayList<(T) -> Unit>()

    @Volatile
    var value: T? = initial
        set(value) {
            field = value
            if (value != null) observers.forEach { it(value) }
        }

    fun addObserver(observer: (T) -> Unit) {
        observers.add(observer)
        value?.let(observer)
    }

    fun removeObserver(observer: (T) -> Unit) {
        observers.remove(observer)
    }
}
