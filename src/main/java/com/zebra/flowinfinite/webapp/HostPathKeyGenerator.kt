/*
 * Builds a cache key from a URL's host and path, leaving out its query and fragment.
 */
package com.zebra.flowinfinite.webapp

import android.net.Uri
import unnamed.KeyGenerator

class HostPathKeyGenerator : KeyGenerator {
    override fun generateKey(url: String): String {
        val uri = Uri.parse(url)
        return ((uri.host ?: "") + "/" + uri.path)
    }
}
