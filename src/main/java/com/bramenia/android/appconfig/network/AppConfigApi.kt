/*
 * Fetches the Android app config list as BaseConfig entries through a Retrofit-generated service.
 */
package com.bramenia.android.appconfig.network

import com.bramenia.android.appconfig.data.BaseConfig
import retrofit2.Retrofit
import retrofit2.http.GET

/**
 * App 配置 API
 * */
class AppConfigApi(retrofit: Retrofit) {

    private val service: AppConfigService = retrofit.create(AppConfigService::class.java)

    interface AppConfigService {
        // The leading slash makes Retrofit resolve this path against the base URL's host,
        // replacing any path in the base URL.
        @GET("/tutor-app-version/android/app-config")
        suspend fun getConfigs(): List<BaseConfig>?
    }

    suspend fun fetchConfigs(): List<BaseConfig>? = service.getConfigs()
}
