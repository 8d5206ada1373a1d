package unnamed;

/**
 * A callback that is called with the width and height of a target.
 */
public interface SizeReadyCallback {
    /**
     * Width comes first, then height.
     */
    void onSizeReady(int width, int height);
}
