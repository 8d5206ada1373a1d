/*
 * Wraps a view lookup by id in an activity as a function, returning null when no view matches.
 */
package com.zebra.flowinfinite.common.utils

import android.app.Activity
import android.view.View

class ActivityNullableViewLookup(private val activity: Activity, private val id: Int) : () -> View? {
    override fun invoke(): View? {
        val view = activity.findViewById<View>(id)
        if (view is View) {
            return view
        }
        return null
    }
}
