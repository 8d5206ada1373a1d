/*
 * Declares a single-method callback that receives a Boolean result.
 */
package unnamed

interface ResultChannel {
    fun interface MethodResult {
        fun onResult(result: Boolean)
    }
}
