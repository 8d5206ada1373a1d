package unnamed

import android.view.View
import androidx.core.view.doOnLayout

private const val SLIDE_MILLIS = 300L

/** Once laid out, the view slides in from where it waits to its place; then [onEnd] runs. */
fun View.slideIn(onEnd: () -> Unit) = doOnLayout {
    animate().translationX(0f).setDuration(SLIDE_MILLIS).withEndAction(onEnd).start()
}

/** The view slides out to the right; then [onEnd] runs, which removes it. */
fun View.slideOut(onEnd: () -> Unit) {
    animate().translationX(width.toFloat()).setDuration(SLIDE_MILLIS).withEndAction(onEnd).start()
}
