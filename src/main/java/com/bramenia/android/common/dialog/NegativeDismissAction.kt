/*
 * Function object that dismisses whatever dialog it is invoked with.
 */
package com.bramenia.android.common.dialog

import android.content.DialogInterface

object NegativeDismissAction : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
