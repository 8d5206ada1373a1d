/*
 * Resolves string resources through the app-wide context.
 */
package com.bramenia.android.common.util

import androidx.annotation.StringRes
import unnamed.AppContextHolder

object ResUtils {
    fun getString(@StringRes id: Int): String = AppContextHolder.getAppContext().getString(id)
}
