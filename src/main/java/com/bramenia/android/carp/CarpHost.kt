/*
 * Builds a stat-stream URL from a list of host base URLs and keeps that list fresh in the
 * background. getServiceUrl reads the list cached as JSON in shared preferences, or uses a
 * built-in list if none is cached, and picks one host at random. It then starts updateHosts and
 * returns the URL at once. updateHosts asks hosts through fetchHosts, which opens a GET request
 * via createHostsConnection and parses the JSON reply into Hosts. The resulting list goes back to
 * the caller's callback, which writes it to preferences.
 */
package com.bramenia.android.carp

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.RequestCommonParams
import unnamed.withParams

object CarpHost : CoroutineScope {
    /**
     * Every refresh launched by updateHosts is a child of this one Job; no dispatcher is set here,
     * so each launch names its own.
     */
    private val scope = CoroutineScope(Job())
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val testHosts: List<String> = listOf(
        "https://stat1.test-hosts.example",
        "https://stat2.test-hosts.example",
    )
    private val onlineHosts: List<String> = listOf(
        "https://stat1.online-hosts.example",
        "https://stat2.online-hosts.example",
        "https://stat3.online-hosts.example",
        "https://stat4.online-hosts.example",
        "https://stat5.online-hosts.example",
        "https://stat6.online-hosts.example",
    )
    /**
     * A single Gson instance is created on first use and shared by the parsing and caching code
     * below.
     */
    private val gsonLazy = lazy {
        Gson()
    }
    private val gson by gsonLazy

    suspend fun fetchHosts(host: String, params: RequestCommonParams): List<String>? {
        return withContext(Dispatchers.IO) {
            try {
                val con = createHostsConnection(host, params)
                con.connect()
                // Only HTTP 200 is read; another status, an IOException or malformed JSON all
                // yield null, which updateHosts treats as "try the next host".
                if (con.responseCode == 200) {
                    val input = con.inputStream
                    val content = InputStreamReader(
                        input,
                        Charsets.UTF_8
                    ).buffered().use { it.readText() }
                    val hosts = try {
                        gson.fromJson<Hosts>(
                            content,
                            object : TypeToken<Hosts>() {}.type
                        )
                    } catch (e: JsonParseException) {
                        null
                    }
                    // A reply without urls, or with an empty array such as {"urls":[]}, also gives
                    // null, so an empty list never reaches the cache.
                    hosts?.urls?.takeIf { it.isNotEmpty() }
                } else null
            } catch (e: IOException) {
                null
            }
        }
    }

    fun getServiceUrl(context: Context, isOnline: Boolean, params: RequestCommonParams): String {
        // Online and test lists live in separate preference files, so switching modes never mixes
        // their cached hosts.
        val prefs =
            context.getSharedPreferences(
                if (isOnline) "com.bramenia.android.carp.onlineCarpHosts"
                else "com.bramenia.android.carp.testCarpHosts",
                Context.MODE_PRIVATE
            )
        // A missing or unparsable cached value falls back to the built-in list for the current
        // mode.
        val hosts = prefs.getString("carpHosts", null)
            ?.let {
                try {
                    gson.fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type)
                } catch (e: JsonParseException) {
                    null
                }
            } ?: if (isOnline) onlineHosts else testHosts
        val url = pickRandomHost(hosts)
        // The refresh runs asynchronously, so the list it saves only affects later calls, not the
        // URL returned here.
        updateHosts(url, hosts, params, isOnline) {
            val json = gson.toJson(it, object : TypeToken<List<String>>() {}.type)
            prefs.edit()
                .putString("carpHosts", json)
                .apply()
        }
        return "$url/tutor-carp/android/stat/stream"
            .withParams(params)
    }

    fun pickRandomHost(hosts: List<String>): String {
        // The list must be non-empty, because nextInt(0) throws; for six hosts the index is 0 to
        // 5.
        val index = Random.nextInt(hosts.size)
        return hosts[index]
    }

    // Asks the current host for a fresh host list, then the other known hosts,
    // and falls back to the built-in list when none of them answers.
    fun updateHosts(
        currentHost: String,
        fallbackHosts: List<String>,
        params: RequestCommonParams,
        isOnline: Boolean,
        block: (List<String>) -> Unit
    ): Job {
        return launch(Dispatchers.IO) {
            val result = fetchHosts(currentHost, params)
            if (result != null) {
                block.invoke(result)
            } else {
                // Removing currentHost, and any duplicates of it, stops the host that just failed
                // from being asked again.
                val selected = fallbackHosts.filter { it != currentHost }
                for (host in selected) {
                    val h = fetchHosts(host, params)
                    if (h != null) {
                        block.invoke(h)
                        return@launch
                    }
                }
                // When every host fails, the built-in list is passed to block and so replaces the
                // cached one.
                block.invoke(if (isOnline) onlineHosts else testHosts)
            }
        }
    }

    suspend fun createHostsConnection(
        currentHost: String,
        params: RequestCommonParams
    ): HttpURLConnection {
        return withContext(Dispatchers.IO) {
            // The connection is only configured here; the request goes out when fetchHosts calls
            // connect().
            val url = URL("$currentHost/tutor-carp/android/urls".withParams(params))
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.useCaches = false
            connection
        }
    }

    /**
     * The null default lets a reply without a urls field parse to Hosts(null) instead of failing.
     */
    data class Hosts(val urls: List<String>? = null)
}
