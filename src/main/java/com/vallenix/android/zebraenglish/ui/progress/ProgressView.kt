package com.vallenix.android.zebraenglish.ui.progress

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * The loading view a page shows until it is ready: a spinning indicator in its middle.
 */
class ProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        val size = ViewGroup.LayoutParams.WRAP_CONTENT
        addView(ProgressBar(context), LayoutParams(size, size, Gravity.CENTER))
    }
}
