/*
 * A function object that returns a new, empty HashSet of Printer on each call.
 */
package com.bramenia.android.common.util

import android.util.Printer
import java.util.HashSet

internal class MainLooperPrinterSetInitializer : (() -> HashSet<Printer>) {
    override fun invoke(): HashSet<Printer> = HashSet()
}
