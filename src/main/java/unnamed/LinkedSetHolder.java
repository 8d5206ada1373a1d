package unnamed;

import java.util.LinkedHashSet;

/**
 * Has no fields; the constructor leaves no lasting state.
 */
public final class LinkedSetHolder implements HollywoodApi {
    public LinkedSetHolder() {
        // the created set is not kept
        new LinkedHashSet<>();
    }
}
