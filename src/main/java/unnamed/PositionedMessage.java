/*
 * Pairs a non-null message text with the non-null Position it belongs to.
 */
package unnamed;

import kotlin.reflect.jvm.internal.impl.incremental.components.Position;

import org.jetbrains.annotations.NotNull;

public interface PositionedMessage {
    @NotNull
    String getMessage();

    @NotNull
    Position getPosition();
}
