package unnamed;

/**
 * Colors of the title bar: background, title, divider and the text buttons' state list.
 */
public final class ToggleBarColors {
    public static final int bg_001 = R.color.bg_001;
    public static final int black = R.color.black;
    public static final int bg_010 = R.color.bg_010;
    public static final int selector_text_navibar = R.color.selector_text_navibar;
}
