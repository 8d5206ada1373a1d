/*
 * Logcat shortcuts; each error is tagged with the simple class name of its source object.
 */
package unnamed

object LogHelper {
    @JvmStatic
    fun error(source: Any, e: Exception) = Logger.tag(source.javaClass.simpleName).error(e, e.toString())

    @JvmStatic
    fun debug(tag: String, message: String) = Logger.tag(tag).debug(message)
}
