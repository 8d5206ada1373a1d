/*
 * MIME type for a file extension from the platform's table; a null extension gives null.
 */
package unnamed

import android.webkit.MimeTypeMap

object MimeTypes {
    fun getMimeType(extension: String?): String? =
        extension?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }
}
