/*
 * Reads the vendor once on first access, defaulting to an empty string.
 */
package com.zebra.flowinfinite.common.utils

import unnamed.AppContextHolder
import unnamed.VendorReader

object VendorUtil {
    val vendor: String by lazy {
        VendorReader.getVendor(AppContextHolder.getAppContext()) ?: ""
    }
}
