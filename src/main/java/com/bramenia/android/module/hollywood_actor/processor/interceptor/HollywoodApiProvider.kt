/*
 * Returns, on each invocation, the api read from the given interceptor's holder; the result may be
 * null.
 */
package com.bramenia.android.module.hollywood_actor.processor.interceptor

import unnamed.HollywoodApi
import unnamed.HollywoodApiInterceptor

/**
 * 向 HollywoodApiInterceptor 提供其持有的 api
 */
internal class HollywoodApiProvider(private val interceptor: HollywoodApiInterceptor) : () -> HollywoodApi? {
    override fun invoke(): HollywoodApi? {
        return HollywoodApiInterceptor.holder(interceptor).api()
    }
}
