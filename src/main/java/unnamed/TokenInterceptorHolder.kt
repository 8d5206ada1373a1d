package unnamed

import okhttp3.Interceptor

/**
 * Holds the token interceptor that the signed-in session hands in; the HTTP client adds it when it is built.
 */
object TokenInterceptorHolder {
    fun interface TokenInterceptor {
        fun interceptor(): Interceptor
    }

    @Volatile
    private var tokenInterceptor: TokenInterceptor? = null

    fun get() = tokenInterceptor

    fun set(tokenInterceptor: TokenInterceptor?) {
        this.tokenInterceptor = tokenInterceptor
    }
}
