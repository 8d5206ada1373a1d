/*
 * Holds a product id, a category and a mutable app version string.
 */
package com.bramenia.android.appconfig.data

data class AppFlags(
    val productId: Int,
    val category: Int,
    var appVersion: String,
)
