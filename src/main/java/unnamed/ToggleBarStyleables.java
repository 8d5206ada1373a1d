/*
 * Re-exports the NavigationBar styleable's attribute array and its index constants under this
 * package, for reading a navigation bar's XML attributes.
 */
package unnamed;

/**
 * The NavigationBar styleable that TitleBar and NavigationBar read.
 */
public final class ToggleBarStyleables {
    /**
     * Pass this array to obtainStyledAttributes and recycle the returned TypedArray after reading;
     * each index below picks one attribute from it.
     */
    public static final int[] NavigationBar = R.styleable.NavigationBar;
    /**
     * The index fields are positions in the NavigationBar array and are valid only with a
     * TypedArray obtained from that array, not from another styleable.
     */
    public static final int NavigationBar_navibarLeft = R.styleable.NavigationBar_navibarLeft;
    public static final int NavigationBar_navibarRight = R.styleable.NavigationBar_navibarRight;
    public static final int NavigationBar_navibarTitle = R.styleable.NavigationBar_navibarTitle;
    public static final int NavigationBar_navibarBackgroundColor = R.styleable.NavigationBar_navibarBackgroundColor;
    public static final int NavigationBar_navibarTitleColor = R.styleable.NavigationBar_navibarTitleColor;
    public static final int NavigationBar_navibarShowBottomDivider = R.styleable.NavigationBar_navibarShowBottomDivider;
    /**
     * Left, right and title each have a Mode, a Drawable and a Text index.
     */
    public static final int NavigationBar_navibarLeftMode = R.styleable.NavigationBar_navibarLeftMode;
    public static final int NavigationBar_navibarRightMode = R.styleable.NavigationBar_navibarRightMode;
    public static final int NavigationBar_navibarTitleMode = R.styleable.NavigationBar_navibarTitleMode;
    public static final int NavigationBar_navibarLeftDrawable = R.styleable.NavigationBar_navibarLeftDrawable;
    public static final int NavigationBar_navibarRightDrawable = R.styleable.NavigationBar_navibarRightDrawable;
    public static final int NavigationBar_navibarTitleDrawable = R.styleable.NavigationBar_navibarTitleDrawable;
    public static final int NavigationBar_navibarTextBtnColor = R.styleable.NavigationBar_navibarTextBtnColor;
    public static final int NavigationBar_navibarLeftText = R.styleable.NavigationBar_navibarLeftText;
    public static final int NavigationBar_navibarRightText = R.styleable.NavigationBar_navibarRightText;
    public static final int NavigationBar_navibarTitleText = R.styleable.NavigationBar_navibarTitleText;
}
