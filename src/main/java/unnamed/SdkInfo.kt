/*
 * Holds a mutable, process-wide name and code, initially empty and zero.
 */
package unnamed

object SdkInfo {
    var name: String = ""

    var code: Int = 0
}
