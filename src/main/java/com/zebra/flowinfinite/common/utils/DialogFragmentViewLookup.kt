/*
 * Finds a view by id in a dialog fragment's dialog; throws when either the dialog or the view is
 * absent.
 */
package com.zebra.flowinfinite.common.utils

import android.view.View
import androidx.fragment.app.DialogFragment

class DialogFragmentViewLookup(private val fragment: DialogFragment, private val id: Int) : () -> View {
    override fun invoke(): View {
        return fragment.dialog?.findViewById<View>(this@DialogFragmentViewLookup.id)!!
    }
}
