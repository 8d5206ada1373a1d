/*
 * Checks SwitchManager against a StandInServer that serves the app config list. A fetch fills the
 * values read in memory, records the analysis keys and saves the configs for each user. A later
 * init with the server failing loads the saved copy, and a base-URL change or a user-id broadcast
 * leads to a refetch. Reads are checked for type conversion and defaults, and Carp's static filter
 * is swapped by reflection to count the analysis events that reads send.
 */
package com.zebra.flowinfinite.api

import android.content.Intent
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bramenia.android.carp.Carp
import com.bramenia.android.carp.waitFor
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.zebra.flowinfinite.UserIdProvider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.APP_CONFIG
import standin.StandInServer
import standin.appConfigRoutes
import unnamed.AppConfig
import unnamed.AppContextHolder
import unnamed.KeyValueStore
import unnamed.LogFilter
import unnamed.ServerConfig
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class SwitchManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun user(id: String) = object : UserIdProvider {
        override fun getUserId() = id
    }

    /**
     * The value is always written as a JSON string: config("volume", "number", "7") gives
     * "value":"7". The gray flag sets both needAnalysis and gray.
     */
    private fun config(key: String, type: String, value: String, gray: Boolean = false) =
        """{"key":"$key","needAnalysis":$gray,"gray":$gray,"valueType":"$type","value":${Gson().toJson(value)}}"""

    @Before
    fun setUp() {
        AppContextHolder.init(app)
        // MMKV has to be initialised before any MMKV instance is opened.
        MMKV.initialize(app)
    }

    @Test
    fun switchesAreFetchedSavedAndLoadedOnTheNextStart() = StandInServer().use { server ->
        serve(server, "42", config("title", "text", "poems", gray = true), config("volume", "number", "7"))
        // The fetch is asynchronous, so values are polled with waitFor.
        waitFor { SwitchManager.getString("title", "none") == "poems" }
        waitFor { saved("42").contains("poems") }
        assertEquals(7, SwitchManager.getInt("volume", 0))
        // Only the gray key "title" is listed, under the product id.
        assertEquals("""{"${AppConfig.productId}":["title"]}""", KeyValueStore.getString("analysisKeys"))

        // failWith makes the server answer 500, so the next init can only use the copy saved
        // above.
        server.failWith = 500
        SwitchManager.init(app, user("42"))
        // Asserted before the second request is seen, so the value comes from the saved copy and
        // not from a new fetch.
        assertEquals("poems", SwitchManager.getString("title", "none"))
        waitFor { server.receivedAt(APP_CONFIG).size == 2 }
        assertEquals(7, SwitchManager.getInt("volume", 0))
    }

    /** The configs saved for this user, which a fetch writes after its values and analysis keys. */
    private fun saved(user: String) = app.getSharedPreferences("userAccount_${user}_isDebug_${AppConfig.isDebug()}_switchConfigKey", 0)
        .getString("app_all_configs_preference", "")!!

    /**
     * The base URLs are set before init, so the first fetch goes to this server.
     */
    private fun serve(server: StandInServer, user: String, vararg configs: String) {
        server.appConfigRoutes(configs.joinToString(",", "[", "]"))
        ServerConfig.setBaseUrl(false, server.baseUrl)
        ServerConfig.setBaseUrl(true, server.baseUrl)
        SwitchManager.init(app, user(user))
    }

    @Test
    fun aNewBaseUrlOrUserRefetchesTheSwitches() = StandInServer().use { first ->
        StandInServer().use { second ->
            serve(first, "7", config("title", "text", "first"))
            waitFor { SwitchManager.getString("title", "") == "first" }
            // The second server serves a different value, so "second" can only come from a refetch
            // there.
            second.appConfigRoutes("[${config("title", "text", "second")}]")
            ServerConfig.setBaseUrl(false, second.baseUrl)
            ServerConfig.setBaseUrl(true, second.baseUrl)
            LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("UserConst.UserId.Changed"))
            // LocalBroadcastManager delivers through the main looper, so idling it runs the
            // receiver.
            shadowOf(Looper.getMainLooper()).idle()
            waitFor { SwitchManager.getString("title", "") == "second" }
        }
    }

    @Test
    fun eachUserFetchesSavesAndReadsTheirOwnSwitches() = StandInServer().use { server ->
        var current = "7"
        // The provider reads current on each call, so changing current switches the user that
        // SwitchManager sees.
        val users = object : UserIdProvider {
            override fun getUserId() = current
        }
        server.appConfigRoutes("[${config("poem.font", "number", "18")}]")
        ServerConfig.setBaseUrl(false, server.baseUrl)
        ServerConfig.setBaseUrl(true, server.baseUrl)
        SwitchManager.init(app, users)
        waitFor { saved("7").contains("18") }
        server.appConfigRoutes("[${config("poem.font", "number", "20")}]")
        current = "8"
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("UserConst.UserId.Changed"))
        shadowOf(Looper.getMainLooper()).idle()
        // The new user's fetch is saved under that user's own key, leaving user 7's 18 in place.
        waitFor { saved("8").contains("20") }
        assertEquals(20, SwitchManager.getInt("poem.font", 16))

        // The next starts, with the server down: each user reads what was saved for them.
        server.failWith = 500
        // With the server down, each init loads the saved configs of whichever user is current: 20
        // for user 8 and 18 for user 7. The default 16 would mean nothing was loaded.
        SwitchManager.init(app, users)
        assertEquals(20, SwitchManager.getInt("poem.font", 16))
        current = "7"
        SwitchManager.init(app, users)
        assertEquals(18, SwitchManager.getInt("poem.font", 16))
    }

    /** Carp is one per process, whichever test starts it: here it takes logs and hands their keys over, sending none. */
    private fun <T> carpKeys(block: (List<String>) -> T): T {
        val keys = CopyOnWriteArrayList<String>()
        // Reads Carp's private static fields by name; get and set take null because the fields are
        // static.
        fun field(name: String) = Carp::class.java.getDeclaredField(name).apply { isAccessible = true }
        val initialized = field("initialized").get(null) as AtomicBoolean
        val filterEnabled = field("filterEnabled").get(null) as AtomicBoolean
        val wasInitialized = initialized.get()
        // The filter rejects every log, so nothing is sent, and records each key it is asked
        // about.
        field("filter").set(null, object : LogFilter {
            override fun accept(key: String) = false.also { keys.add(key) }
        })
        filterEnabled.set(true)
        // Marks Carp as started, so it takes logs without a real init.
        initialized.set(true)
        try {
            return block(keys)
        } finally {
            // Restores the earlier started flag and removes the filter, since Carp outlives this
            // test.
            initialized.set(wasInitialized)
            filterEnabled.set(false)
            field("filter").set(null, null)
        }
    }

    @Test
    fun readsAreTypedFallBackToTheirDefaultsAndReportEachKeyOnce() = StandInServer().use { server ->
        serve(server, "8", config("flag", "bool", "TRUE", gray = true), config("count", "number", "3"),
            config("name", "text", "li"), config("pair", "json", """{"a":1}"""),
            config("half", "number", "3.5"), config("broken", "json", "{oops"))
        waitFor { SwitchManager.getString("name", "") == "li" }
        // The configs are saved after the values and analysis keys, so once "oops" is saved the
        // whole fetch is in place.
        waitFor { saved("8").contains("oops") }
        carpKeys { keys ->
            assertEquals(true, SwitchManager.getBoolean("flag", false))
            assertEquals(true, SwitchManager.getBoolean("flag", false))
            assertEquals(3, SwitchManager.getInt("count", 0))
            // Gson reads the JSON number as a Double, hence 1.0.
            assertEquals(mapOf("a" to 1.0), SwitchManager.getObject("pair", null, Map::class.java))
            val expected = listOf("flag", "count", "pair").map { "/event/appConfig/$it" }
            // "name" was first read before the filter was set; its event may still pass through it.
            waitFor { keys.containsAll(expected) }
            expected.forEach { key -> assertEquals(1, keys.count { it == key }) }
        }
        // A missing key, a value of another type, a non-integral number and unparsable JSON all
        // give back the default passed in. For example, "3.5" read as an Int yields 9, the text
        // "li" read as an Int yields 5, and a number read as a String yields "x".
        assertEquals(true, SwitchManager.getBoolean("missing", true))
        assertEquals(9, SwitchManager.getInt("half", 9))
        assertEquals(false, SwitchManager.getBoolean("pair", false))
        assertEquals(mapOf("b" to 2), SwitchManager.getObject("broken", mapOf("b" to 2), Map::class.java))
        assertEquals(null, SwitchManager.getObject("missing", null, Map::class.java))
        assertEquals(5, SwitchManager.getInt("name", 5))
        assertEquals("x", SwitchManager.getString("count", "x"))
    }
}
