/*
 * Builds a Retrofit client for the push service under the current server base URL and uses it for
 * token registration. The client is created when the object first loads and rebuilt each time
 * ServerConfig reports a base URL change, so later calls go to the new host. registerToken fills
 * in the platform and app version itself, so callers supply only the token, channel, naId and
 * encrypted user id.
 */
package com.zebra.flowinfinite

import android.os.Build
import com.zebra.flowinfinite.net.retrofit.ServiceGenerator
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query
import unnamed.AppInfo
import unnamed.ServerConfig

object PushApi {
    interface PushInterface {

        /**
         * The encrypted user id goes in the form-encoded body, while every other value travels in
         * the query string.
         */
        @FormUrlEncoded
        @POST("register")
        fun postRegisterToken(
            @Query("token") token: String,
            @Query("channel") channel: Int,
            @Query("naId") naId: Int,
            @Query("platform") platform: String,
            @Query("version") version: String,
            @Field("encryptedUserId") encryptedUserId: String
        ): Call<Void?>

        @POST("logout")
        fun postUnRegisterToken(
            @Query("channel") channel: Int,
            @Query("naId") naId: Int
        ): Call<Void?>
    }

    private var pushInterface = ServiceGenerator
        .DEFAULT
        .buildRetrofit(getPushUrl(), null)
        .create(PushInterface::class.java)

    init {
        // Rebuild the service whenever the base URL changes
        ServerConfig.observeBaseUrl {
            pushInterface = ServiceGenerator
                .DEFAULT
                .buildRetrofit(getPushUrl(), null)
                .create(PushInterface::class.java)
        }
    }

    fun registerToken(token: String, channel: Int, naId: Int, encryptedUserId: String): Call<Void?>? {
        return pushInterface?.postRegisterToken(
            token, channel, naId, platformName, AppInfo.getVersionName(), encryptedUserId
        )
    }

    /**
     * Computed on each read, so API level 33 yields android_33.
     */
    private val platformName: String
        get() = "android_" + Build.VERSION.SDK_INT

    /**
     * Reads the base URL on each call, so every rebuild picks up the latest value.
     */
    private fun getPushUrl(): String {
        return ServerConfig.getBaseUrl() + "example-notify-push/android/push/"
    }
}
