package unnamed;

/**
 * Layouts of the title bar modes and of the failed tip.
 */
public final class ToggleBarLayouts {
    public static final int view_failed_tip = R.layout.view_failed_tip;
    public static final int view_title_bar = R.layout.view_title_bar;
    public static final int view_title_bar_right_text = R.layout.view_title_bar_right_text;
    public static final int view_toggle_bar_right_text = R.layout.view_toggle_bar_right_text;
    public static final int view_title_bar_left_right_text = R.layout.view_title_bar_left_right_text;
}
