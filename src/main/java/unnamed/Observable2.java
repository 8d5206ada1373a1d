package unnamed;

import io.reactivex.Observer;

/**
 * A source that Observers can subscribe to.
 */
public interface Observable2<T> {
    /**
     * Subscribes the given Observer to this Observable.
     *
     * @param observer an instance of Observer
     */
    void subscribe(Observer<? super T> observer);
}
