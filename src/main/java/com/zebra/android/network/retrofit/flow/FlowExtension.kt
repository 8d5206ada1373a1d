/*
 * Adds operators to flows of ApiResult: one re-collects the upstream while a predicate asks for a
 * retry, and the others emit every result unchanged while running a callback for one kind of
 * result. Each operator returns a new cold flow that collects its receiver and emits downstream,
 * so chained calls run in order and a callback finishes before later operators see that result.
 * The subtypes Failure, HttpFailure, NetworkFailure, ServerFailure and Success decide which
 * callback fires.
 */
package com.zebra.android.network.retrofit.flow

import unnamed.ApiResult
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

object FlowExtension {

    @FlowPreview
    /**
     * 当[predicate]返回true且已收集次数小于[retries]时, 延时[delayMilliSecond]后重新收集上游, 否则发射该结果并结束
     */
    fun <T : Any> Flow<ApiResult<T>>.autoRetry(
        retries: Long,
        predicate: suspend FlowCollector<ApiResult<T>>.(ApiResult<T>) -> Boolean = {
            it is ApiResult.NetworkFailure
        },
        @Suppress("MemberVisibilityCanBePrivate") delayMilliSecond: Long
    ): Flow<ApiResult<T>> {
        return flow {
            // retry controls whether the upstream is collected again; times counts passes,
            // starting from one.
            var retry = true
            var times = 0L
            while (retry) {
                times++
                var empty = true
                // Each pass collects the upstream from its start again. With retries = 3, passes
                // one and two may wait and retry, and pass three emits whatever arrives; with
                // retries of one or less, the first result is emitted.
                collect { apiResult: ApiResult<T> ->
                    empty = false
                    // A retried value is dropped, not emitted, and the pass keeps collecting. Once
                    // any value in a pass is emitted, retry is cleared and the upstream is not
                    // collected again.
                    if (times < retries && this.predicate(apiResult)) {
                        delay(delayMilliSecond)
                    } else {
                        retry = false
                        emit(apiResult)
                    }
                }
                // An upstream that ends without a value ends this flow too.
                if (empty) retry = false
            }
        }
    }

    /**
     * 错误回调: 收到[ApiResult.Failure]时回调
     */
    inline fun <T : Any> Flow<ApiResult<T>>.onError(crossinline action: suspend ApiResult.Failure.() -> Unit): Flow<ApiResult<T>>{
        return flow {
            collect { apiResult: ApiResult<T> ->
                if (apiResult is ApiResult.Failure) {
                    // The action runs before the emit, so an exception it throws ends the flow and
                    // the result never reaches downstream.
                    action.invoke(apiResult)
                }
                emit(apiResult)
            }
        }
    }

    /**
     * HTTP请求失败
     * [code] 等于null 表示所有HTTP请求失败都能收到
     */
    inline fun <T : Any> Flow<ApiResult<T>>.onHttpError(code: Int?, crossinline action: suspend ApiResult.HttpFailure.() -> Unit): Flow<ApiResult<T>> =
        flow {
            collect { apiResult: ApiResult<T> ->
                if (apiResult is ApiResult.HttpFailure) {
                    // With code 404, a failure whose httpCode is 500 is passed on without calling
                    // action.
                    if (code == null || apiResult.httpCode == code) {
                        action.invoke(apiResult)
                    }
                }
                emit(apiResult)
            }
        }

    /**
     * 网络错误回调: 收到[ApiResult.NetworkFailure]时回调
     */
    inline fun <T : Any> Flow<ApiResult<T>>.onNetworkError(crossinline action: suspend ApiResult.NetworkFailure.() -> Unit): Flow<ApiResult<T>> =
        flow {
            collect { apiResult: ApiResult<T> ->
                if (apiResult is ApiResult.NetworkFailure) {
                    action.invoke(apiResult)
                }
                emit(apiResult)
            }
        }

    /**
     * 业务错误回调: 按服务器返回的业务code处理错误
     * [code] 等于null 表示所有业务失败都能收到
     */
    inline fun <T : Any> Flow<ApiResult<T>>.onResultError(code: Int?, crossinline action: suspend ApiResult.ServerFailure<*>.() -> Unit): Flow<ApiResult<T>> =
        flow {
            collect { apiResult: ApiResult<T> ->
                if (apiResult is ApiResult.ServerFailure<*>) {
                    // Matches against the business code inside result, not against an HTTP status.
                    if (code == null || apiResult.result.code == code) {
                        action.invoke(apiResult)
                    }
                }
                emit(apiResult)
            }
        }

    /**
     * 成功回调: onSuccess和onSuccessBody回调[ApiResult.Success]的body, onSuccessResult回调[ApiResult.Success]对象本身
     */
    fun <T : Any> Flow<ApiResult<T>>.onSuccess(action: suspend Any.() -> Unit): Flow<ApiResult<T>> =
        flow {
            collect { apiResult: ApiResult<T> ->
                if (apiResult is ApiResult.Success) {
                    // onSuccess and onSuccessBody both receive the body, typed as Any and Any?
                    // respectively; onSuccessResult instead receives the whole Success object.
                    action.invoke(apiResult.body)
                }
                emit(apiResult)
            }
        }

    inline fun <T : Any> Flow<ApiResult<T>>.onSuccessBody(crossinline action: suspend Any?.() -> Unit): Flow<ApiResult<T>> =
        flow {
            collect { apiResult: ApiResult<T> ->
                if (apiResult is ApiResult.Success) {
                    action.invoke(apiResult.body)
                }
                emit(apiResult)
            }
        }

    inline fun <T : Any> Flow<ApiResult<T>>.onSuccessResult(crossinline action: suspend ApiResult.Success<T>.() -> Unit): Flow<ApiResult<T>> =
        flow {
            collect { apiResult: ApiResult<T> ->
                if (apiResult is ApiResult.Success) { action.invoke(apiResult) }
                emit(apiResult)
            }
        }
}
