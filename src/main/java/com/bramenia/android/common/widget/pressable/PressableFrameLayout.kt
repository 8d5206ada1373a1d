/*
 * A FrameLayout, open for subclassing, that passes each touch event to a PressableViewHelper
 * before the default FrameLayout handling decides the return value.
 */
package com.bramenia.android.common.widget.pressable

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import unnamed.R

/**
 * 可点击的区域自动变半透明
 */
open class PressableFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Created lazily on the first touch event; the lambda keeps the constructor's attrs, so the
     * helper still reads the inflation attributes at that later point.
     */
    private val pressableViewHelper: PressableViewHelper by lazy {
        PressableViewHelper(
            this,
            attrs,
            R.styleable.PressableFrameLayout,
            R.styleable.PressableFrameLayout_tutor_pressAlpha,
            R.styleable.PressableFrameLayout_tutor_normalAlpha
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        pressableViewHelper.handleTouchEvent(event)
        // Returning the base result leaves normal clickability and listener behaviour unchanged.
        return super.onTouchEvent(event)
    }
}
