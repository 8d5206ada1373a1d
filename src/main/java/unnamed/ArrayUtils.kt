/*
 * Array helpers that build an empty typed array and check an exclusive end index.
 */
package unnamed

/**
 * 数组工具类
 */
object ArrayUtils {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> arrayOfNulls(
        reference: Array<T>,
        size: Int
    ): Array<T> {
        // The element type is read from the reference array at runtime.
        return java.lang.reflect.Array.newInstance(reference.javaClass.componentType, size) as Array<T>
    }

    @JvmStatic
    fun checkToIndex(toIndex: Int, size: Int) {
        if (toIndex > size) {
            throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
        }
    }
}
