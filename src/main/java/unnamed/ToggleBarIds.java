package unnamed;

/**
 * Ids of the title bar's and the failed tip's child views.
 */
public final class ToggleBarIds {
    public static final int text_failed_tip = R.id.text_failed_tip;
    public static final int image_failed_back = R.id.image_failed_back;
    public static final int ytknavibar_left = R.id.ytknavibar_left;
    public static final int ytknavibar_right = R.id.ytknavibar_right;
    public static final int ytknavibar_title = R.id.ytknavibar_title;
}
