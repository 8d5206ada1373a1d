package unnamed

import android.widget.TextView

/**
 * Draws the text bold by thickening its strokes, for fonts without a bold face.
 */
fun TextView.applyFakeBold() {
    paint.isFakeBoldText = true
}
