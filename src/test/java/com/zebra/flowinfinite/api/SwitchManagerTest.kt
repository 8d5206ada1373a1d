package com.zebra.flowinfinite.api

import com.bramenia.android.carp.waitFor
import com.tencent.mmkv.MMKV
import com.zebra.flowinfinite.UserIdProvider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.APP_CONFIG
import standin.StandInServer
import standin.appConfigRoutes
import unnamed.AppConfig
import unnamed.AppContextHolder
import unnamed.KeyValueStore
import unnamed.ServerConfig

@RunWith(RobolectricTestRunner::class)
class SwitchManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun user(id: String) = object : UserIdProvider {
        override fun getUserId() = id
    }

    private fun config(key: String, type: String, value: String, gray: Boolean = false) =
        """{"key":"$key","needAnalysis":$gray,"gray":$gray,"valueType":"$type","value":${com.google.gson.Gson().toJson(value)}}"""

    @Before
    fun setUp() {
        AppContextHolder.init(app)
        MMKV.initialize(app)
    }

    @Test
    fun switchesAreFetchedSavedAndLoadedOnTheNextStart() = StandInServer().use { server ->
        server.appConfigRoutes("[${config("title", "text", "poems", gray = true)},${config("volume", "number", "7")}]")
        ServerConfig.setBaseUrl(false, server.baseUrl)
        SwitchManager.init(app, user("42"))
        waitFor { SwitchManager.getString("title", "none") == "poems" }
        assertEquals(7, SwitchManager.getInt("volume", 0))
        assertEquals("""{"${AppConfig.productId}":["title"]}""", KeyValueStore.getString("analysisKeys"))
        val saved = app.getSharedPreferences("userAccount_42_isDebug_true_switchConfigKey", 0)
        waitFor { saved.getString("app_all_configs_preference", "")!!.contains("poems") }

        server.failWith = 500
        SwitchManager.init(app, user("42"))
        assertEquals("poems", SwitchManager.getString("title", "none"))
        waitFor { server.receivedAt(APP_CONFIG).size == 2 }
        assertEquals(7, SwitchManager.getInt("volume", 0))
    }
}
