package unnamed;

/**
 * Dimensions of the title bar.
 */
public final class ToggleBarDimens {
    public static final int divider_height = R.dimen.divider_height;
}
