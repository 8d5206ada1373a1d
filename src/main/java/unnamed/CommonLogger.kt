/*
 * An EventLogger instance created with "common"; every caller shares this one object.
 */
package unnamed

object CommonLogger : EventLogger("common")
