/*
 * A LinearLayout that feeds every touch event through a PressableViewHelper before delegating to
 * LinearLayout, which alone decides whether the event is consumed.
 */
package com.bramenia.android.common.widget.pressable

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout
import unnamed.R

/**
 * 可点击的区域自动变半透明
 *
 */
class PressableLinearLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Created with the inflation attrs at construction time; a null attrs from a code-built view
     * is passed on as is.
     */
    val pressableViewHelper = PressableViewHelper(
            this,
            attrs,
            R.styleable.PressableLinearLayout,
            R.styleable.PressableLinearLayout_tutor_pressAlpha,
            R.styleable.PressableLinearLayout_tutor_normalAlpha
    )

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        pressableViewHelper.handleTouchEvent(event)
        // The base class return value keeps click and long-click handling as LinearLayout defines
        // it.
        return super.onTouchEvent(event)
    }
}
