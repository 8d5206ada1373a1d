/*
 * An ImageView that hands each touch event to a PressableViewHelper, configured from the
 * PressableImageView attributes, and then returns whatever ImageView's own handling returns.
 */
package com.bramenia.android.common.widget.pressable

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import unnamed.R

/**
 * 本身是 imageView，原理与 [PressableViewHelper] 一致
 */
class PressableImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    /**
     * Public so callers can reach the helper; it is created eagerly with this view's attrs.
     */
    val pressableViewHelper = PressableViewHelper(
            this,
            attrs,
            R.styleable.PressableImageView,
            R.styleable.PressableImageView_tutor_pressAlpha,
            R.styleable.PressableImageView_tutor_normalAlpha
    )

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Called before super so the helper sees every event, including ones the base class does
        // not consume.
        pressableViewHelper.handleTouchEvent(event)
        return super.onTouchEvent(event)
    }
}
