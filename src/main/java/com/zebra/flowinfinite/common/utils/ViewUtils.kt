/*
 * Provides a lazy, unsynchronized view lookup by id cast to the caller's type, plus visibility
 * setters.
 */
package com.zebra.flowinfinite.common.utils

import android.view.View
import androidx.annotation.IdRes

fun <T : View> View.viewById(@IdRes id: Int): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(id) as T
    }

fun View.gone() {
    this.visibility = View.GONE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

fun View.visible() {
    this.visibility = View.VISIBLE
}
