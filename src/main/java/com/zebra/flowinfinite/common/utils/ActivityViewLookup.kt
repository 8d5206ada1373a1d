/*
 * Finds a view by id in an activity on each call; throws NullPointerException when absent.
 */
package com.zebra.flowinfinite.common.utils

import android.app.Activity
import android.view.View

class ActivityViewLookup(private val activity: Activity, private val id: Int) : () -> View {
    override fun invoke(): View {
        return activity.findViewById<View>(this.id)!!
    }
}
