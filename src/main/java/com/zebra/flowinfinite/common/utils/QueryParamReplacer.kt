/*
 * Pairs a query parameter name with its value in the uri, or with the new value when the name
 * matches the key.
 */
package com.zebra.flowinfinite.common.utils

import android.net.Uri

class QueryParamReplacer(val key: String, val newValue: String, val uri: Uri) :
    (String) -> Pair<String, String?> {
    override fun invoke(name: String): Pair<String, String?> {
        return name to if (name == key) newValue else uri.getQueryParameter(name)
    }
}
