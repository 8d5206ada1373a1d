/*
 * Appends any number of strings to a caller's builder in argument order, returning that same
 * builder for chaining.
 */
package unnamed

open class StringBuilderAppends : StringBuilderUtils() {
    companion object {
        @JvmStatic
        fun appendAll(sb: StringBuilder, vararg strings: String): StringBuilder {
            for (string in strings) {
                sb.append(string)
            }
            return sb
        }
    }
}
