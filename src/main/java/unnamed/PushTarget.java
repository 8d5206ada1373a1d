/*
 * Describes one push channel: PushTargetManager asks isSupported, sets a listener, enabled state
 * and token callback, then calls init and register in that order.
 */
package unnamed;

import android.content.Context;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PushTarget {
    int getChannel();

    boolean isSupported(@NotNull Context context);

    void setEnabled(@NotNull Context context, boolean enabled);

    void init(@NotNull Context context);

    void setListener(@Nullable PushListener listener);

    void register(@NotNull Context context);

    void setTokenCallback(@NotNull PushCallback callback);
}
