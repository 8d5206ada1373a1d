package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.Request;

/**
 * An interface that tracks requests and receives
 * {@link #pause} and
 * {@link #resume} callbacks.
 */
public interface RequestLifecycle {

    /**
     * Starts tracking the given request.
     *
     * @param request to track
     * @see #untrack(Request)
     */
    void track(@NonNull Request request);

    /**
     * Stops tracking the given request.
     *
     * @param request to untrack
     * @see #track(Request)
     */
    void untrack(@NonNull Request request);

    /**
     * Lifecycle callback on pause
     */
    void pause();

    /**
     * Lifecycle callback on resume
     */
    void resume();
}
