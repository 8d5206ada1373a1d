package unnamed

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app's common headers to every request.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("productId", AppConfig.productId.toString()).build())
}
