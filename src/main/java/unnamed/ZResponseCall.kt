package unnamed

import com.zebra.android.network.retrofit.converter.ResponseBodyConvertException
import java.io.IOException
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.Response

/**
 * Runs a Retrofit call and turns whatever ends it into an [ApiResult]: the body, an HTTP error, a
 * server envelope with a failure code, a body that can't be read, or a network error.
 */
class ZResponseCall<R : Any>(private val call: Call<R>, private val successType: Type) {

    fun execute(): Response<ApiResult<R>> = Response.success(result())

    @Suppress("UNCHECKED_CAST")
    private fun result(): ApiResult<R> {
        val request = call.request()
        val url = request.url()
        val headers = request.headers()
        return try {
            val response = call.execute()
            val body = response.body()
            when {
                !response.isSuccessful -> ApiResult.HttpFailure(url, headers, response.headers(), response.code())
                body == null -> ApiResult.InvalidBodyFailure(url, headers, response.headers(), null)
                body is ApiResponse<*> && !body.isSuccess -> ApiResult.ServerFailure(url, headers, response.headers(), body)
                else -> ApiResult.Success(url, headers, response.headers(), response.code(), body)
            } as ApiResult<R>
        } catch (e: ResponseBodyConvertException) {
            ApiResult.ConvertFailure(url, headers, null, null, e.stringResponseBody, e.cause) as ApiResult<R>
        } catch (e: IOException) {
            ApiResult.NetworkFailure(url, headers, e) as ApiResult<R>
        } catch (e: Exception) {
            ApiResult.UnknownFailure(url, headers, null, e) as ApiResult<R>
        }
    }
}
