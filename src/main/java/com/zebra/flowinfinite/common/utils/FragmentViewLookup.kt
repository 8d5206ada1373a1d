/*
 * Finds a view by id under a fragment's root view, or returns null if either is missing.
 */
package com.zebra.flowinfinite.common.utils

import android.view.View
import androidx.fragment.app.Fragment

class FragmentViewLookup(private val fragment: Fragment, private val id: Int) : () -> View? {
    override fun invoke(): View? {
        return fragment.view?.findViewById(id)
    }
}
