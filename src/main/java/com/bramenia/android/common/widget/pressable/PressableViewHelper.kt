package com.bramenia.android.common.widget.pressable

import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Fades a clickable view to its press alpha while a finger is down on it and back to its normal
 * alpha on release or cancel. Both alphas come from the view's styleable (0.5 and 1 by default).
 */
class PressableViewHelper(
    private val view: View,
    attrs: AttributeSet?,
    styleable: IntArray,
    pressAlphaIndex: Int,
    normalAlphaIndex: Int
) {
    private val pressAlpha: Float
    private val normalAlpha: Float

    init {
        val typedArray = view.context.obtainStyledAttributes(attrs, styleable)
        try {
            pressAlpha = typedArray.getFloat(pressAlphaIndex, 0.5f)
            normalAlpha = typedArray.getFloat(normalAlphaIndex, 1f)
        } finally {
            typedArray.recycle()
        }
        view.alpha = normalAlpha
    }

    fun handleTouchEvent(event: MotionEvent?) {
        // A view that does not take clicks gets no release after the press, so it is not faded.
        if (event == null || !view.isClickable) {
            return
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> view.alpha = pressAlpha
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.alpha = normalAlpha
        }
    }
}
