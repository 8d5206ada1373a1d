/*
 * Wraps a no-argument action as a view's click listener, replacing any earlier listener.
 */
package unnamed

import android.view.View

object ClickUtils {
    fun setOnClick(view: View, action: () -> Unit) {
        view.setOnClickListener { action() }
    }
}

fun View.setClickAction(action: () -> Unit) = ClickUtils.setOnClick(this, action)
