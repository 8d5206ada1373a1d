/*
 * Null and empty both count as empty, while whitespace is not empty.
 */
package unnamed

/**
 * Null-safe string checks.
 */
object TextChecks {
    @JvmStatic
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !isEmpty(text)
}
