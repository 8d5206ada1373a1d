/*
 * Lazily builds one shared OkHttp client with 30-second connect, read and write timeouts, and
 * cookies kept through JavaNetCookieJar. The extra network interceptors come first, from the
 * stored supplier, which is invoked once when the client is built, and a HeaderInterceptor is
 * added after them.
 */
package com.zebra.flowinfinite.net.okhttp

import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import unnamed.CookieManagerHolder
import unnamed.HeaderInterceptor
import unnamed.TokenInterceptorHolder
import java.util.concurrent.TimeUnit

object GlobalOkHttpManager {
    private var extraInterceptors : (()->List<Interceptor>)? = null

    val defaultOkHttpClient by lazy {
        createBuilder().build()
    }

    fun getExtraInterceptors() = extraInterceptors

    private fun createBuilder(): OkHttpClient.Builder {
        return OkHttpClient().newBuilder().apply {
            configureNetworkInterceptors(this)
            // The token interceptor is an application interceptor and is added only when the
            // holder returns non-null, so without it the client has no application interceptors.
            TokenInterceptorHolder.get()?.also {
                addInterceptor(it.interceptor())
            }
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
            cookieJar(JavaNetCookieJar(CookieManagerHolder.get()))
        }
    }

    private fun configureNetworkInterceptors(builder: OkHttpClient.Builder): MutableList<Interceptor> {
        return builder.networkInterceptors().apply {
            getExtraInterceptors()?.also {
                addAll(it.invoke())
            }
            add(HeaderInterceptor())
        }
    }

}
