package unnamed

import android.app.Activity
import android.webkit.WebView
import androidx.fragment.app.Fragment

/**
 * A page of the H5 stack: the handler its JS API works through, whose top is the stack's top page.
 */
interface WebAppHost : WebApiHandler {
    override fun getWebView(): WebView

    fun getContentWebView(): WebView

    fun isTopFragment(): Boolean

    override fun isStackTop(): Boolean = isTopFragment()

    /** The activity the page is in; null while the page is not attached. */
    fun getHostActivity(): Activity? = (this as? Fragment)?.activity
}
