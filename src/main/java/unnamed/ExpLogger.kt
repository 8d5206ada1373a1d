/*
 * The event logger whose records carry the tag "exp".
 */
package unnamed

object ExpLogger : EventLogger("exp")
