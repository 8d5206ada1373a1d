/*
 * A TextView whose fake-bold text rendering can be switched on from an XML attribute. Every
 * constructor calls applyFakeBold with its attributes, which reads the flag and writes it to the
 * text paint.
 */
package com.bramenia.android.common.widget.text

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import unnamed.R

/**
 * 此控件能够让文本的超粗体功能集成为控件属性
 *
 */
open class FakeBoldableTextView : TextView {

    /**
     * Fallback used when the attribute is absent; the constructors read it while it is still
     * false, so changing it later matters only if applyFakeBold is called again with attributes.
     */
    var defaultFakeBold = false
    
    /**
     * Holds the last applied value; a call with null attrs reuses it unchanged.
     */
    private var fakeBold = defaultFakeBold

    fun applyFakeBold(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.FakeBoldableTextView
            )
            // recycle in finally releases the TypedArray even if reading the boolean throws.
            try {
                fakeBold =
                    typedArray.getBoolean(R.styleable.FakeBoldableTextView_tutor_fakeBold, defaultFakeBold)
            } finally {
                typedArray.recycle()
            }
        }
        // Applied on every call, so calling with null reapplies the current value, for example
        // false on a fresh view built from code.
        paint.isFakeBoldText = fakeBold
    }

    constructor(context: Context?) : super(context) {
        applyFakeBold(null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        applyFakeBold(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyFakeBold(attrs)
    }
}
