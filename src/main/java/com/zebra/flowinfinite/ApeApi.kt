/*
 * Holds a Retrofit push-device service built for the current server base URL and exposes device
 * registration through it. The service is created when the object is first used and replaced each
 * time ServerConfig reports an address change.
 */
package com.zebra.flowinfinite

import com.zebra.flowinfinite.net.retrofit.ServiceGenerator
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import unnamed.ServerConfig

object ApeApi {

    private var pushService: PushService

    init {
        pushService = ServiceGenerator.DEFAULT.buildRetrofit(ServerConfig.getBaseUrl(), null).create(PushService::class.java)
        // Rebuild the service whenever the server address changes
        ServerConfig.observeBaseUrl {
            pushService = ServiceGenerator.DEFAULT.buildRetrofit(ServerConfig.getBaseUrl(), null).create(PushService::class.java)
        }
    }

    /**
     * The returned Call has not run yet, so the caller must execute or enqueue it.
     */
    fun registerDevice(pushDevice: PushDevice?): Call<PushDevice?>? {
        return pushService.registerPushDevice(pushDevice)
    }

    interface PushService {
        /**
         * Sends the device as the request body to the devices path under the current base URL.
         */
        @POST("devices")
        fun registerPushDevice(@Body pushDevice: PushDevice?): Call<PushDevice?>?
    }
}
