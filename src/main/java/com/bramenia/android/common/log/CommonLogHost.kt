/*
 * Picks a logging host for the online or test environment, keeps it for the life of the instance,
 * and builds the stream upload URL from it. getHost chooses at random from a host list cached in
 * SharedPreferences, or from the configured list, and then starts updateHosts in the background.
 * updateHosts asks the chosen host for a fresh list through fetchHosts, tries the other candidates
 * if that fails, and falls back to the configured list; its callback saves whichever list it
 * receives. Only the first getHost call on an instance selects a host and refreshes the cache.
 */
package com.bramenia.android.common.log

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.bramenia.android.common.log.utils.OkHttpClientFactory
import com.bramenia.android.common.log.utils.RequestCommonParams
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.Request
import unnamed.UrlUtils

class CommonLogHost(
    private val testHosts: List<String> = defaultTestHosts,
    private val onlineHosts: List<String> = defaultOnlineHosts
) : CoroutineScope {

    /**
     * A separate Job backs coroutineContext, so updateHosts coroutines run as children of this
     * object rather than of any caller's scope.
     */
    private val scope = CoroutineScope(Job())
    private val gson: Gson by lazy { Gson() }
    private var currentHost: String? = null

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    internal suspend fun fetchHosts(
        host: String,
        params: RequestCommonParams
    ): List<String>? {
        // The blocking execute runs on the IO dispatcher; null covers a non-2xx response, a
        // missing body, unparsable JSON, missing or empty urls, and IOException alike.
        return withContext(Dispatchers.IO) {
            try {
                val request = Request.Builder()
                    .get()
                    .url(UrlUtils.appendCommonParams("$host/tutor-clog/android/urls", params))
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build()
                OkHttpClientFactory.client.newCall(request).execute().use {
                    return@withContext if (it.isSuccessful) {
                        it.body()?.string()?.let { json ->
                            try {
                                gson.fromJson<Hosts>(json, object : TypeToken<Hosts>() {}.type)
                            } catch (ignore: JsonParseException) {
                                null
                            }
                        }?.urls
                            ?.takeIf { urls -> urls.isNotEmpty() }
                    } else null
                }
            } catch (ignore: IOException) {
                return@withContext null
            }
        }
    }

    /**
     * The lock makes check-then-set of currentHost atomic, so concurrent first calls select and
     * refresh only once; later calls return the stored host even if enableOnlineLog differs.
     */
    @Synchronized
    internal fun getHost(
        context: Context,
        enableOnlineLog: Boolean,
        params: RequestCommonParams
    ): String {
        currentHost?.let { return it }

        val prefs = context.getSharedPreferences(
            if (enableOnlineLog) onlineCommonLogHostsSpName
            else testCommonLogHostsSpName,
            Context.MODE_PRIVATE
        )
        val sourceHosts = if (enableOnlineLog) onlineHosts else testHosts
        // Cached hosts are used only if at least one of them is still a configured host
        val backupHosts: List<String> =
            prefs.getString(commonLogHostsKey, null)?.let { json ->
                try {
                    gson.fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type)
                } catch (ignore: JsonParseException) {
                    null
                }
            }?.takeIf { hosts ->
                hosts.any { it in sourceHosts }
            } ?: sourceHosts
        // The configured list must be non-empty, because nextInt(0) throws; a cached list only
        // gets here if it shares a host with it.
        val selectedHost = backupHosts[Random.nextInt(backupHosts.size)]
        currentHost = selectedHost
        // The refresh affects only later reads of the prefs file, since currentHost is already
        // fixed for this instance.
        updateHosts(selectedHost, backupHosts, params, enableOnlineLog) {
            prefs.edit()
                .putString(commonLogHostsKey, gson.toJson(it, object : TypeToken<List<String>>() {}.type))
                .apply()
        }

        return selectedHost
    }

    internal fun getStreamUrl(
        context: Context,
        enableOnlineLog: Boolean,
        params: RequestCommonParams
    ): String {
        // Goes through getHost, so the host stays the same on every call to this instance.
        val host = getHost(context, enableOnlineLog, params)
        return UrlUtils.appendCommonParams("$host/tutor-clog/android/log/v2/stream", params)
    }

    private fun updateHosts(
        currentHost: String,
        fallbackHosts: List<String>,
        params: RequestCommonParams,
        isOnline: Boolean,
        block: (List<String>) -> Unit
    ): Job {
        // Runs on this object's scope with Dispatchers.IO.
        return launch(Dispatchers.IO) {
            val updatedList = fetchHosts(currentHost, params) ?: run {
                // failure, find from backup host
                val found = fallbackHosts.filter {
                    // The current host already failed; any stops at the first other host whose
                    // list is saved by also(block), which makes the check true.
                    it != currentHost
                }.any { backupHost ->
                    fetchHosts(backupHost, params)?.also(block) != null
                }
                if (!found) {
                    // fallbackHosts may be the cached list, so this resets the cache to the
                    // configured hosts.
                    block(if (isOnline) onlineHosts else testHosts)
                }

                // Skips the final block call below, which is only for the current host's own list.
                return@launch
            }
            block(updatedList)
        }
    }

    /**
     * Matches a JSON body of the form {"urls": [...]}; urls stays null when the field is absent.
     */
    private data class Hosts(
        val urls: List<String>? = null
    )

    companion object {
        /**
         * Both environments use this key, and they are kept apart by the two preference file names
         * below.
         */
        private const val commonLogHostsKey = "commonLogHosts"
        private const val testCommonLogHostsSpName =
            "com.bramenia.android.common.log.testCommonLogHosts"

        private const val onlineCommonLogHostsSpName =
            "com.bramenia.android.common.log.onlineCommonLogHosts"

        val defaultTestHosts = listOf(
            "https://clog.test-logs.example",
            "https://clog2.test-logs.example"

        )

        val defaultOnlineHosts = listOf(
            "https://clog.logs.example",
            "https://clog2.logs.example",
            "https://clog3.logs.example",
            "https://clog4.logs.example",
            "https://clog5.logs.example",
            "https://clog6.logs.example",
        )
    }
}
