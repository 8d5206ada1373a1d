/*
 * Wraps a Retrofit converter factory. Each response body is read in full to text and converted
 * from a body rebuilt from that text. If the conversion fails, the error carries that text.
 * Request bodies pass through to the wrapped factory unchanged.
 */
package unnamed

import com.zebra.android.network.retrofit.converter.ResponseBodyConvertException
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Wraps a converter factory so that a response body it can't convert fails with a
 * [ResponseBodyConvertException] that keeps the body's text.
 */
object ZGsonConverterAdapter {
    fun wrapErrorCatching(factory: Converter.Factory): Converter.Factory = object : Converter.Factory() {
        override fun responseBodyConverter(
            type: Type, annotations: Array<out Annotation>, retrofit: Retrofit
        ): Converter<ResponseBody, *>? {
            // A null result lets Retrofit try the next factory when the wrapped factory can't
            // handle this type.
            val delegate = factory.responseBodyConverter(type, annotations, retrofit) ?: return null
            return Converter<ResponseBody, Any?> { body ->
                val contentType = body.contentType()
                // A body's stream can be read only once, so it is read to text and closed first.
                // The text is still at hand for the exception after the delegate fails.
                val text = body.use { it.string() }
                try {
                    delegate.convert(ResponseBody.create(contentType, text))
                } catch (e: Exception) {
                    throw ResponseBodyConvertException(e, text)
                }
            }
        }

        override fun requestBodyConverter(
            type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>, retrofit: Retrofit
        ): Converter<*, RequestBody>? = factory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
    }
}
