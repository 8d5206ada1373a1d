/*
 * Joins strings with a separator and checks text for null or empty, where blank text still counts
 * as text.
 */
package unnamed

object TextHelper {
    @JvmStatic
    fun join(parts: Array<String>, separator: String): String = parts.joinToString(separator)

    @JvmStatic
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()
}
