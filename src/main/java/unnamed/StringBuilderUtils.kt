/*
 * Adds a StringBuilder extension that appends SystemProperties.LINE_SEPARATOR and returns the same
 * builder for chaining.
 */
package unnamed

/**
 * StringBuilder扩展函数
 */
open class StringBuilderUtils : TextBuilderBase() {
    companion object {
        /**
         * 添加换行符
         */
        @JvmStatic
        fun StringBuilder.appendLineSeparator(): StringBuilder {
            return append(SystemProperties.LINE_SEPARATOR)
        }
    }
}
