/*
 * Exposes one Retrofit service for ad hoc GET, POST and PUT calls to a URL given per call,
 * returning raw response bodies. The service is built lazily on first use against the configured
 * base URL.
 */
package com.zebra.flowinfinite.net

import com.zebra.flowinfinite.net.retrofit.ServiceGenerator
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap
import retrofit2.http.Url
import unnamed.ServerConfig

object CommonApi {

    interface CommonService {
        @GET
        fun get(
            @Url url: String, @QueryMap paramsMap: Map<String, String>
        ): Call<ResponseBody>

        @POST
        fun post(@Url url: String, @Body bodyJson: RequestBody): Call<ResponseBody>

        /**
         * Passing a RequestBody selects the RequestBody overload. Any other object uses this one
         * and is serialized by the configured converter.
         */
        @POST
        fun post(@Url url: String, @Body bodyString: Any): Call<ResponseBody>

        @PUT
        fun put(@Url url: String, @Body bodyJson: RequestBody): Call<ResponseBody>

        @PUT
        fun put(@Url url: String, @Body bodyString: Any): Call<ResponseBody>
    }

    val commonService: CommonService by lazy {
        ServiceGenerator.DEFAULT
            .buildRetrofit(ServerConfig.getBaseUrl(), null)
            .create(CommonService::class.java)
    }
}
