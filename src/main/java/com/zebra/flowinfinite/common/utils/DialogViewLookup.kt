/*
 * Finds a view by id in a dialog on each call; throws NullPointerException when absent.
 */
package com.zebra.flowinfinite.common.utils

import android.app.Dialog
import android.view.View

class DialogViewLookup(private val dialog: Dialog, private val id: Int) : () -> View {
    override fun invoke(): View {
        return dialog.findViewById<View>(this.id)!!
    }
}
