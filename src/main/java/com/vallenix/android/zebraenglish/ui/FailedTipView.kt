/*
 * Failure tip view with a white background and a back image that calls onBackPressed on its
 * hosting Activity. A tap anywhere else on the view runs the delegate callback. initView inflates
 * the tip layout into the view, and the setters change the tip text, its color and the icon shown
 * above it. They also toggle the back button. The three constructors repeat the same setup.
 */
package com.vallenix.android.zebraenglish.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vallenix.android.zebraenglish.ui.layout.YtkFrameLayout
import com.zebra.flowinfinite.common.utils.viewById
import unnamed.ToggleBarIds
import unnamed.ToggleBarLayouts

class FailedTipView : YtkFrameLayout {
    constructor(context: Context) : super(context) {
        setBackgroundColor(Color.parseColor("#ffffff"))
        // Calling value forces the lazy lookup here, so the back image must already be in the
        // hierarchy when the constructor body runs.
        backImage.value.setOnClickListener {
            val activity = this@FailedTipView.context
            // If the context is not itself an Activity, the back tap does nothing.
            if (activity is Activity) {
                activity.onBackPressed()
            }
        }
        setOnClickListener {
            // With no delegate set, taps on the view do nothing.
            delegate?.invoke()
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setBackgroundColor(Color.parseColor("#ffffff"))
        backImage.value.setOnClickListener {
            val activity = this@FailedTipView.context
            if (activity is Activity) {
                activity.onBackPressed()
            }
        }
        setOnClickListener {
            delegate?.invoke()
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setBackgroundColor(Color.parseColor("#ffffff"))
        backImage.value.setOnClickListener {
            val activity = this@FailedTipView.context
            if (activity is Activity) {
                activity.onBackPressed()
            }
        }
        setOnClickListener {
            delegate?.invoke()
        }
    }

    var delegate: (() -> Unit)? = null
    private val textView by viewById<TextView>(ToggleBarIds.text_failed_tip)
    private val backImage: Lazy<ImageView> = viewById<ImageView>(ToggleBarIds.image_failed_back)

    override fun initView(context: Context?, inflater: LayoutInflater?, attrs: AttributeSet?) {
        super.initView(context, inflater, attrs)
        inflater?.inflate(ToggleBarLayouts.view_failed_tip, this, true)
    }

    fun setImageDrawable(drawable: Drawable) {
        // Placing the drawable in the top slot draws the icon above the tip text at its intrinsic
        // size.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
    }

    fun setImageResource(resourceId: Int) {
        // A resource id of 0 leaves that side empty, so only the top icon is set.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, resourceId, 0, 0)
    }

    fun setShowBackButton(value: Boolean) {
        // GONE also removes the button from layout, rather than only hiding it.
        backImage.value.visibility = if (value) View.VISIBLE else View.GONE
    }

    fun setTextColor(color: Int) {
        textView.setTextColor(color)
    }

    fun setTip(tip: String) {
        textView.text = tip
    }
}
