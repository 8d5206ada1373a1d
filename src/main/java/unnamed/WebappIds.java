/*
 * Gives the view ids of the H5 layouts under short static names, each copied from the module's
 * R.id.
 */
package unnamed;

/**
 * Ids of the H5 layouts' views.
 */
public final class WebappIds {
    public static final int status_bar_placeholder = R.id.status_bar_placeholder;
    public static final int titleBar = R.id.titleBar;
    public static final int webView = R.id.webView;
    public static final int failedTipView = R.id.failedTipView;
    public static final int loadingView = R.id.loadingView;
}
