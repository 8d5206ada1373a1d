package unnamed

import android.webkit.WebView
import com.vallenix.android.zebraenglish.ui.navibar.TitleBar
import com.zebra.flowinfinite.webapp.WebAppStack

/**
 * What the JS API (WebAppApi) asks of the page that it serves.
 */
interface WebApiHandler {
    fun isShowing(): Boolean

    fun getTitleBar(): TitleBar

    fun getWebAppStack(): WebAppStack?

    fun getWebView(): WebView?

    fun close()

    fun isStackTop(): Boolean
}
