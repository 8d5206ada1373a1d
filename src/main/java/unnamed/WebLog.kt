/*
 * A single shared EventLogger, built with the name "webapp".
 */
package unnamed

object WebLog : EventLogger("webapp")
