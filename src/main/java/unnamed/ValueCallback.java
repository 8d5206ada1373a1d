/*
 * Generic one-method callback that hands over a single result, which may be null.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

public interface ValueCallback<T> {
    void onValue(@Nullable T result);
}
