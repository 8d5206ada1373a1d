/*
 * Listener contract that receives non-null PushEvent objects and can be reset.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface EventListener {
    void onEvent(@NonNull PushEvent pushEvent);

    void reset();
}
