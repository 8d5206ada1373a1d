/*
 * Writes tagged messages to logcat at debug, info, warn or error level, and the alias methods
 * funnel into one private print step. A switch in the companion mutes that step for all instances.
 * Each call to tag() and log() makes a fresh Logger.
 */
package unnamed

import android.util.Log

/**
 * The app's logcat logger: `Logger.log(tag, msg)` for the push module, `Logger.tag(tag)` for a tagged
 * logger, and the type that Frog's debug logger writes through.
 */
open class Logger(val tag: String) {
    /**
     * Plain log goes out at debug level.
     */
    open fun log(message: String) = debug(message)

    open fun debug(message: String) = print(Log.DEBUG, message, null)

    open fun info(message: String) = print(Log.INFO, message, null)

    open fun warn(message: String) = print(Log.WARN, message, null)

    open fun warning(message: String) = warn(message)

    open fun error(message: String) = print(Log.ERROR, message, null)

    open fun error(throwable: Throwable, message: String) = print(Log.ERROR, message, throwable)

    fun exception(throwable: Throwable) = error(throwable, throwable.toString())

    fun logError(throwable: Throwable) = exception(throwable)

    fun logMessage(message: String) = info(message)

    fun logThrowable(throwable: Throwable) = exception(throwable)

    fun logThrowableWithMessage(throwable: Throwable, message: String) = error(throwable, message)

    /**
     * With a throwable, the stack trace follows the message after a newline, as one logcat entry.
     */
    private fun print(priority: Int, message: String, throwable: Throwable?) {
        if (!enabled) return
        Log.println(priority, tag, if (throwable == null) message else "$message\n${Log.getStackTraceString(throwable)}")
    }

    companion object {
        @JvmField
        val INSTANCE = Logger("Logger")

        /**
         * Shared by all instances and read on each print; false drops the message.
         */
        @JvmStatic
        var enabled = true

        @JvmStatic
        fun tag(tag: String) = Logger(tag)

        @JvmStatic
        fun log(tag: String, message: String) = tag(tag).log(message)

        @JvmStatic
        fun logError(tag: String, message: String, throwable: Throwable) = tag(tag).error(throwable, message)
    }
}
