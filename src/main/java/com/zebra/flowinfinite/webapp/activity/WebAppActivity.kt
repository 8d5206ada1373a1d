/*
 * Hosts a web app in a full-screen white-status-bar activity whose page stack is owned by a
 * WebAppStack, handed out through WebAppStackProvider. Launch options come from intent extras. The
 * first page is loaded only on a fresh start, not on recreation. Back presses go to the stack
 * first, and the activity only closes when the stack does not consume them.
 */
package com.zebra.flowinfinite.webapp.activity

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.zebra.flowinfinite.common.utils.intentBooleanExtra
import com.zebra.flowinfinite.common.utils.intentStringExtra
import com.zebra.flowinfinite.webapp.WebAppStack
import unnamed.WebAppStackProvider
import unnamed.WindowUtils

class WebAppActivity : FragmentActivity(), WebAppStackProvider {
    /**
     * Built during construction with this activity, so it exists before onCreate and before
     * getWebAppStack can be called.
     */
    private val webAppStack = WebAppStack(activity = this)

    override fun getWebAppStack() = webAppStack

    private val url: String? by intentStringExtra("url")
    private val hideNavigation: Boolean by intentBooleanExtra("hideNavigation")
    private val title: String? by intentStringExtra("title")
    private val isLandscape: Boolean? by intentBooleanExtra("isLandscape")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WindowUtils.setFullScreen(this, true)
        WindowUtils.setStatusBarColor(this, Color.WHITE)
        // Comparing with true treats a null extra the same as false, so the activity keeps its
        // default orientation.
        if (isLandscape == true) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        }
        // A saved state means the activity is being recreated, for example after rotation, so
        // loading again would add a duplicate page.
        if (savedInstanceState == null) {
            webAppStack.loadWebAppWithParams(url, hideNavigation, title)
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // A true result means the stack handled the press itself.
        if (webAppStack.handleBackPress()) {
            return
        }
        super.onBackPressed()
    }
}
