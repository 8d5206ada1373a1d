/*
 * Creates Retrofit instances on one OkHttp client, which is the global client from
 * GlobalOkHttpManager unless another is given. Each build registers the ZResponse call adapter
 * factory before the RxJava2 one, so Retrofit offers each return type to it first. The Gson
 * converter is wrapped by ZGsonConverterAdapter.wrapErrorCatching.
 */
package com.zebra.flowinfinite.net.retrofit

import com.google.gson.Gson
import com.zebra.flowinfinite.net.okhttp.GlobalOkHttpManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.ZGsonConverterAdapter
import unnamed.ZResponseCallAdapterFactory

class ServiceGenerator(private val okhttpClient: OkHttpClient = GlobalOkHttpManager.defaultOkHttpClient){
    companion object {
        /**
         * The factories are created once and shared by every instance and every buildRetrofit
         * call.
         */
        private val gsonConverterFactory by lazy {
            GsonConverterFactory.create()
        }
        private val zResponseCallAdapterFactory by lazy {
            ZResponseCallAdapterFactory.create()
        }
        private val rxJava2CallAdapterFactory by lazy {
            RxJava2CallAdapterFactory.create()
        }
        val DEFAULT by lazy {
            ServiceGenerator(GlobalOkHttpManager.defaultOkHttpClient)
        }
    }

    /**
     * A non-null gson gets a new converter factory on each call, while null reuses the shared
     * default factory. baseUrl must follow Retrofit's rules; for example, a URL with a path must
     * end in a slash.
     */
    fun buildRetrofit(baseUrl : String, gson : Gson? = null) : Retrofit {
        val converterFactory = gson?.let {
            GsonConverterFactory.create(it)
        } ?: gsonConverterFactory
        return Retrofit.Builder().client(okhttpClient)
                                  .addCallAdapterFactory(zResponseCallAdapterFactory)
                                  .addCallAdapterFactory(rxJava2CallAdapterFactory)
                                  .baseUrl(baseUrl)
                                  .addConverterFactory(ZGsonConverterAdapter.wrapErrorCatching(converterFactory))
                                  .build()
    }
}
