/*
 * Takes a service method's return type apart one layer at a time: first Flow, then ApiResult. It
 * builds ZResponseFlowCallAdapter from the innermost type argument.
 */
package unnamed

import com.zebra.android.network.retrofit.data.ZResponseErrorException
import com.zebra.android.network.retrofit.flow.ZResponseFlowCallAdapter
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.coroutines.flow.Flow
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Adapts service methods that return `Flow<ApiResult<T>>`; any other return type is left to the next factory.
 */
class ZResponseCallAdapterFactory private constructor() : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Flow::class.java) return null
        // A raw Flow with no type argument does not fall through to the next factory. It throws
        // ZResponseErrorException.
        val resultType = parameterOf(returnType, "Flow")
        if (getRawType(resultType) != ApiResult::class.java) return null
        // For Flow<ApiResult<User>>, the adapter is built with User, which is the upper bound of
        // ApiResult's first type argument.
        return ZResponseFlowCallAdapter<Any>(parameterOf(resultType, "ApiResult"))
    }

    private fun parameterOf(type: Type, name: String): Type =
        (type as? ParameterizedType)?.let { getParameterUpperBound(0, it) }
            ?: throw ZResponseErrorException("$name return type must be parameterized as $name<Foo>")

    companion object {
        @JvmStatic
        fun create() = ZResponseCallAdapterFactory()
    }
}
