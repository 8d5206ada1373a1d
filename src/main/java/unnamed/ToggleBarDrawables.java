package unnamed;

/**
 * Drawables of the title bar.
 */
public final class ToggleBarDrawables {
    public static final int ic_all_left_line = R.drawable.ic_all_left_line;
}
