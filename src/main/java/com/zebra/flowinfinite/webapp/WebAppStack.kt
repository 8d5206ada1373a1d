/*
 * Keeps a stack of WebAppFragment pages, each in its own FrameLayout laid over the activity's
 * content view or a given container, and slides them in and out. loadWebApp pushes a page and
 * pauses JS on the previous top page. closeWebApp and popBack remove pages and resume the new top
 * page. preloadWebApp can prepare one fragment ahead of time in currentFragment, and a later
 * loadWebApp with the same normalized URL reuses it. Callbacks report the first page, URL changes,
 * closings and an empty stack.
 */
package com.zebra.flowinfinite.webapp

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.zebra.flowinfinite.webapp.activity.WebAppActivity
import com.zebra.flowinfinite.webapp.fragment.WebAppFragment
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.DefaultTranslation
import unnamed.UrlParamsAppender
import unnamed.UrlUtils
import unnamed.slideIn
import unnamed.slideOut

open class WebAppStack(activity: FragmentActivity, @IdRes optionalContainerViewId: Int = View.NO_ID) {
    var onFirstPageLoaded: (() -> Unit)? = null
    var onStackEmpty: (() -> Unit)? = null
    var onUrlChanged: ((String) -> Unit)? = null
    var onFragmentClosed: (() -> Unit)? = null

    /**
     * Preloaded fragment; it joins fragments only when loadWebApp takes it.
     */
    private var currentFragment: WebAppFragment? = null

    /**
     * Held weakly so the stack does not keep the activity alive; once it is gone, no new fragments
     * are created.
     */
    private val activityRef = WeakReference(activity)
    private val rootView:ViewGroup by lazy {
        (
            if (optionalContainerViewId != View.NO_ID) activity.findViewById<ViewGroup>(optionalContainerViewId)
            else activity.findViewById<ViewGroup>(android.R.id.content))
    }

    private val activity: FragmentActivity?
        get() = activityRef.get()

    /**
     * The last element is the top, visible page.
     */
    private val fragments = ArrayList<WebAppFragment>()

    private fun createFragment(): WebAppFragment {
        return WebAppFragment()
    }

    fun closeWebApp(webAppFragment: WebAppFragment) {
        fragments.remove(webAppFragment)
        fragments.lastOrNull()?.notifyJsResumed()
        onFragmentClosed?.invoke()

        // Closing the last page inside a WebAppActivity finishes it at once, with no slide-out and
        // no onStackEmpty.
        if (fragments.size == 0 && activity is WebAppActivity) {
            activity?.finish()
            return
        }

        // The fragment and its view are removed only in the slide-out's end callback.
        webAppFragment.customViewContainer?.slideOut {
            removeWebAppFragment(webAppFragment)
            if (fragments.isEmpty()) {
                onStackEmpty?.invoke()
            }
        }
    }

    fun isTopFragment(webAppFragment: WebAppFragment): Boolean {
        return webAppFragment == fragments.lastOrNull()
    }

    fun loadWebApp(url: String?): WebAppFragment? {
        return loadWebApp(url) {}
    }

    fun loadWebApp(url: String?, onEnd: () -> Unit): WebAppFragment? {
        if (url == null) return null

        // Reuse the preloaded fragment when both URLs normalize equal; otherwise create one, which
        // is null if the activity is gone.
        val fragment =
            if (UrlUtils.normalize(currentFragment?.url) == UrlUtils.normalize(url)) currentFragment
            else newWebAppFragment()
        // Empty the preload slot once its fragment is taken, so the next preload builds a fresh
        // one.
        if (fragment == currentFragment) currentFragment = null

        fragment?.let {
            fragments.lastOrNull()?.notifyJsPaused()
            fragments.add(it)

            // A URL that only normalizes equal to the loaded one is loaded again.
            if (it.url != url) {
                it.loadUrl(url)
            }
            it.customViewContainer?.bringToFront()
            it.customViewContainer?.slideIn { onEnd() }
            it.setShowing(true)
        }

        // Fires even when no fragment could be created.
        onUrlChanged?.invoke(url)
        // Fires whenever the stack holds exactly one page after this call, not only the first
        // time.
        if (fragments.size == 1) {
            onFirstPageLoaded?.invoke()
        }

        return fragment
    }

    /**
     * A null title becomes an empty title parameter; a null url returns null.
     */
    fun loadWebAppWithParams(url: String?, hideNavigation: Boolean, title: String?): WebAppFragment? {
        return loadWebApp(
            url?.let {
                UrlParamsAppender.appendParams(
                    it,
                    "hideNavigation" to hideNavigation,
                    "title" to title.orEmpty()
                )
            }
        )
    }

    private fun newWebAppFragment(preload: Boolean = false): WebAppFragment? {
        val activity = activity ?: return null

        val container = FrameLayout(activity)
        // set default translation
        container.translationX = if (rootView.width > 0) rootView.width.toFloat() else DefaultTranslation.get("WebAppStack")
        // A fresh id lets the fragment transaction target this container.
        container.id = View.generateViewId()
        val fragment = createFragment()

        fragment.customViewContainer = container
        val args = bundleOf("isPreload" to preload)
        fragment.arguments = args

        rootView.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val fragmentManager = activity.supportFragmentManager
        // commitAllowingStateLoss avoids the exception commit throws after the activity state is
        // saved.
        fragmentManager.beginTransaction().apply {
            add(container.id, fragment)
        }.commitAllowingStateLoss()

        return fragment
    }

    fun handleBackPress(): Boolean {
        // False on an empty stack or when the top page does not consume the press.
        return fragments.lastOrNull()?.handleBackPress() == true
    }

    fun popBack(count: Int) {
        // For example, with 3 pages, count 3 finishes a WebAppActivity, while count 2 slides out
        // the top two and resumes the first.
        if (count >= fragments.size && activity is WebAppActivity) {
            activity?.finish()
            return
        }
        // takeLast returns a separate list, so removing from fragments here is allowed; a negative
        // count makes it throw.
        fragments.takeLast(count).forEach { fragment ->
            fragments.remove(fragment)
            fragment.customViewContainer?.slideOut {
                removeWebAppFragment(fragment)
            }
        }
        fragments.lastOrNull()?.notifyJsResumed()
    }

    fun preloadWebApp(url: String?): Job? {
        // The block waits until the activity is resumed; null is returned if the activity is gone.
        return activity?.lifecycleScope?.launchWhenResumed {
            if (url.isNullOrEmpty()) return@launchWhenResumed

            // A preload for a different URL discards the earlier preloaded fragment first.
            if (UrlUtils.normalize(currentFragment?.url) != UrlUtils.normalize(url)) {
                removeCurrentFragment()
            }
            if(currentFragment == null) {
                currentFragment = newWebAppFragment(preload = true)
            }
            currentFragment?.run {
                if(this.url != url){
                    currentFragment?.loadUrl(url)
                }
            }
        }
    }

    /**
     * The fragment is removed at once, but its view stays for one second.
     */
    fun removeCurrentFragment() {
        currentFragment?.let {
            removeWebAppFragment(it, true)
        }
        currentFragment = null
    }

    private fun removeWebAppFragment(fragment: WebAppFragment, delayed: Boolean = false) {
        activity?.supportFragmentManager?.apply {
            beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        if (delayed) {
            activity?.lifecycleScope?.launch {
                delay(1000)
                rootView.removeView(fragment.customViewContainer)
            }
        } else {
            rootView.removeView(fragment.customViewContainer)
        }
    }
}
