/*
 * Checks CarpHost's service URL. The URL is built from the cached host plus the common params. The
 * cached host list is then refreshed from the test server in the background. When that request
 * fails, the built-in test host list is stored instead.
 */
package com.bramenia.android.carp

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.CARP_HOSTS
import standin.StandInServer
import unnamed.RequestCommonParams

@RunWith(RobolectricTestRunner::class)
class CarpHostTest {

    @Test
    fun picksFromTheCachedListAndRefreshesItOrFallsBackToTheBuiltInOne() = StandInServer().use { server ->
        val app = RuntimeEnvironment.getApplication()
        val base = server.baseUrl.trimEnd('/')
        // The server answers the host-list request with two hosts, while the cache starts with
        // one, so a changed cache shows that the refresh ran.
        server.held[CARP_HOSTS] = """{"urls":["$base","$base/2"]}"""
        val prefs = app.getSharedPreferences("com.bramenia.android.carp.testCarpHosts", 0)
        prefs.edit().putString("carpHosts", """["$base"]""").commit()
        // The space in "dev 1" shows up as '+' in both queries asserted below.
        val params = RequestCommonParams(661, "dev 1", "1.4.1")

        val url = CarpHost.getServiceUrl(app, false, params)

        assertEquals("$base/tutor-carp/android/stat/stream?productId=661&udid=dev+1&sdkVersion=1.4.1", url)
        // This polls because the refresh completes after getServiceUrl has already returned.
        waitFor { prefs.getString("carpHosts", null) == """["$base","$base/2"]""" }
        assertEquals("productId=661&udid=dev+1&sdkVersion=1.4.1", server.receivedAt(CARP_HOSTS).single().query)

        server.failWith = 500
        CarpHost.getServiceUrl(app, false, params)
        waitFor {
            prefs.getString("carpHosts", null) == """["https://stat1.test-hosts.example","https://stat2.test-hosts.example"]"""
        }
        // Counts every host-list request across both calls, which pins how often the refresh was
        // tried.
        assertEquals(3, server.received.count { it.path.endsWith(CARP_HOSTS) })
    }
}
