/*
 * Exposes the two H5 layout resource ids, copied from R.layout.
 */
package unnamed;

/**
 * The H5 layouts.
 */
public final class WebappLayouts {
    public static final int activity_webview = R.layout.activity_webview;
    public static final int fragment_base_webapp = R.layout.fragment_base_webapp;
}
