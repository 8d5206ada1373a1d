/*
 * A FakeBoldableTextView that also routes touch events through a PressableViewHelper. The class
 * has only secondary constructors, so each one first lets the superclass apply its fake-bold setup
 * and then creates the helper with its own attrs. Only after that can onTouchEvent use the helper.
 */
package com.bramenia.android.common.widget.pressable

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.bramenia.android.common.widget.text.FakeBoldableTextView
import unnamed.R

/**
 * 本身是 textView，原理与 [PressableViewHelper] 一致
 */
class PressableTextView : FakeBoldableTextView {

    /**
     * lateinit because it is assigned in a constructor body, after the superclass constructor has
     * finished.
     */
    private lateinit var pressableViewHelper: PressableViewHelper

    /**
     * Created from code, so no XML attributes reach the helper.
     */
    constructor(context: Context?) : super(context) {
        initPressableViewHelper(null)
    }

    /**
     * Shared by all three constructors so the helper is built the same way whichever constructor
     * created the view.
     */
    private fun initPressableViewHelper(attrs: AttributeSet?) {
        pressableViewHelper = PressableViewHelper(
            this,
            attrs,
            R.styleable.PressableTextView,
            R.styleable.PressableTextView_tutor_pressAlpha,
            R.styleable.PressableTextView_tutor_normalAlpha
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Forwards first, then lets the text view's own handling decide the result.
        pressableViewHelper.handleTouchEvent(event)
        return super.onTouchEvent(event)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initPressableViewHelper(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initPressableViewHelper(attrs)
    }

}
