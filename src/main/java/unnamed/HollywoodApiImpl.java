package unnamed;

import java.util.LinkedHashSet;

/**
 * Has no fields; the constructor leaves no lasting state.
 */
public final class HollywoodApiImpl implements HollywoodApi {
    public HollywoodApiImpl() {
        // the created set is not kept
        new LinkedHashSet<>();
    }
}
