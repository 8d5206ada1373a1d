/*
 * Turns a Retrofit call into a cold Flow that runs the call through ZResponseCall on each
 * collection and emits one ApiResult. The work runs on the given context, which is IO unless the
 * caller passes another.
 */
package com.zebra.android.network.retrofit.flow

import java.lang.reflect.Type
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.Call
import retrofit2.CallAdapter
import unnamed.ApiResult
import unnamed.ZResponseCall

class ZResponseFlowCallAdapter<R : Any>(
    private val successType: Type,
    private val coroutineContext: CoroutineContext = Dispatchers.IO,
) : CallAdapter<R, Flow<ApiResult<R>>> {

    /**
     * Retrofit uses this type to pick the converter that decodes the response body.
     */
    override fun responseType(): Type {
        return successType
    }

    override fun adapt(call: Call<R>): Flow<ApiResult<R>> = flow {
        // 这里的flow方式 block是collect时再执行，可能存在多次执行的话，需要clone新的 call
        val clone = when {
            // A Retrofit Call can execute only once, so a collection after the first works on a
            // fresh clone.
            call.isExecuted -> call.clone() ?: call
            else -> call
        }
        // If the body is null, this throws inside the flow and the collector receives the error.
        emit(ZResponseCall(clone, successType).execute().body()!!)
    }.flowOn(coroutineContext)
}
