/*
 * Declares a single query, whether WeChat is available, for an implementing class to answer.
 */
package unnamed

interface WeChatProvider {
    fun isWeChatAvailable(): Boolean
}
