/*
 * The event logger whose records carry the tag "infra".
 */
package unnamed

object InfraLogger : EventLogger("infra")
