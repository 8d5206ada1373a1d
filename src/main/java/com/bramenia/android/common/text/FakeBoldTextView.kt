/*
 * A TextView whose three constructors mirror the platform ones, so it can be created in code or
 * inflated from layout XML.
 */
package com.bramenia.android.common.text

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import unnamed.applyFakeBold

/**
 * 创建时通过[applyFakeBold]设置伪粗体的TextView
 * */
class FakeBoldTextView : TextView {
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs after the super call of whichever constructor is used.
     */
    init {
        applyFakeBold()
    }
}
