/*
 * Reads remote switch values by key through the config client registered for the current product
 * id, and returns the caller's default, after logging, whenever the lookup throws. `init` must run
 * first: it stores the account getter, registers an environment that supplies the application, app
 * flags, user id and a config provider, then starts a full config update. The provider builds
 * Retrofit from the server base URL, rebuilds the client's API whenever that URL changes, and
 * pushes `true` into `updateFlow` when an update completes. A local user-change broadcast starts a
 * new update and empties the cache.
 */
package com.zebra.flowinfinite.api

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.vallenix.android.zebraenglish.util.ZebraAssert
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.bramenia.android.appconfig.AppConfigClient
import com.bramenia.android.appconfig.data.AppFlags
import com.bramenia.android.appconfig.network.AppConfigApi
import com.zebra.flowinfinite.net.retrofit.ServiceGenerator
import kotlinx.coroutines.flow.MutableSharedFlow
import retrofit2.Retrofit
import unnamed.AppConfig
import unnamed.AppConfigClientRegistry
import unnamed.AppConfigEnvironment
import unnamed.AppConfigProvider
import unnamed.AppContextHolder
import unnamed.AppInfo
import unnamed.CompletionCallback
import unnamed.Labeled
import unnamed.LogManager
import unnamed.ServerConfig
import unnamed.UserAccountKeys
import java.util.concurrent.ConcurrentHashMap

/**
 * 远程开关
 */
object SwitchManager {

    // Replays false at first and true once a config update has completed
    private val updateFlow = MutableSharedFlow<Boolean>(
        replay = 1,
    ).also {
        // With a replay slot and no subscribers yet, `tryEmit` cannot fail here, so `false` sits
        // in the replay cache before anyone collects.
        it.tryEmit(false)
    }

    private val logger = LogManager.getLogger("switch")

    init {
        // Refresh the configs and drop cached values when the user changes
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // The update runs before the cache is cleared, so if `updateAllConfig` rethrows
                // (only when not online) the clear is skipped.
                updateAllConfig()
                cache.clear()
            }
        }, IntentFilter("UserConst.UserId.Changed"))
    }

    /**
     * Created on the first `getConfigProvider` call, so the base-URL observer in its `init` is
     * installed only from then on.
     */
    private val appConfigDelegate by lazy {
        AppConfigDelegate()
    }

    /**
     * Looked up again on every access, so each read goes to whatever client is registered for the
     * product id at that moment.
     */
    private val client: AppConfigClient get() = AppConfigClientRegistry.get(productId)
    private val productId get() = AppConfig.productId
    private val cache = SwitchCache()
    private val gson = Gson()

    /**
     * Any throwable from the client, including one raised before `init` registered it, becomes
     * `defaultValue`; `getInt` and `getString` follow the same pattern.
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return runCatching {
            client.getConfigValue(key, defaultValue)
        }.onFailure {
            logger.log("exception", "key : $key, defaultValue : $defaultValue ; throwable : $it")
        }.getOrDefault(defaultValue)
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return runCatching {
            client.getConfigValue(key, defaultValue)
        }.onFailure {
            logger.log("exception", "key : $key, defaultValue : $defaultValue ; throwable : $it")
        }.getOrDefault(defaultValue)
    }

    fun getString(key: String, defaultValue: String): String {
        return runCatching {
            client.getConfigValue(key, defaultValue)
        }.onFailure {
            logger.log("exception", "key : $key, defaultValue : $defaultValue ; throwable : $it")
        }.getOrDefault(defaultValue)
    }

    /**
     * A null `defaultValue` is swapped for an empty instance only for the lookup; see
     * `getLatestObject`.
     */
    fun <T> getObject(key: String, defaultValue: T?, classType: Class<T>): T? {
        return getLatestObject(key, defaultValue, classType)
    }

    fun init(application: Application, currentUserAccountGetter: Labeled) {
        UserAccountKeys.currentUserAccountGetter = currentUserAccountGetter
        val environment = AppConfigEnvironmentImpl(application)
        AppConfigClientRegistry.register(productId, environment)
        updateAllConfig()
    }

    /**
     * Failures are reported through `ZebraAssert` and are otherwise swallowed unless
     * `AppConfig.isNotOnline()` is true, in which case the original throwable propagates to the
     * caller.
     */
    fun updateAllConfig() {
        runCatching {
            client.launchUpdateAllConfigs()
        }.onFailure {
            ZebraAssert.check(false, "There should not be crash when updateAllConfig")
            if (AppConfig.isNotOnline()) {
                throw it
            }
        }
    }

    private class AppConfigEnvironmentImpl(val app: Application) : AppConfigEnvironment {
        override fun getApplication(): Application = app

        override fun getAppFlags(): AppFlags = AppFlags(productId, 515, AppInfo.getVersionName())

        /**
         * Read on each call, so it reflects the account getter stored by `init` at the time the
         * library asks.
         */
        override fun getUserId(): String {
            return UserAccountKeys.userAccountKey()
        }

        override fun getConfigProvider(): AppConfigProvider {
            return appConfigDelegate
        }
    }

    private class AppConfigDelegate : AppConfigProvider {

        init {
            // Every base-URL change replaces the client's API with one built against the new URL.
            ServerConfig.observeBaseUrl {
                client.setAppConfigApi(AppConfigApi(buildRetrofit()))
            }
        }

        override fun createCompletionListener(): CompletionCallback = CompletionListener()

        /**
         * Builds a new Retrofit on each call rather than reusing one.
         */
        override fun getRetrofit(): Retrofit = buildRetrofit()

        private fun buildRetrofit(): Retrofit {
            return ServiceGenerator.DEFAULT.buildRetrofit(baseUrl)
        }

        private val baseUrl: String get() = ServerConfig.getBaseUrl()

        class CompletionListener : CompletionCallback {
            override fun onComplete() {
                // Moves `updateFlow` from its initial `false` to `true`.
                updateFlow.tryEmit(true)
            }
        }
    }

    private class ConfigMapType : TypeToken<Any>()

    // Builds an empty object for the class, or an empty list when it cannot be read from "{}"
    private fun <T> createDefault(classT: Class<T>): T? {
        return try {
            gson.fromJson("{}", classT)
        } catch (e: JsonSyntaxException) {
            // The token's type is `Object`, so Gson parses "[]" with its generic adapter into a
            // plain list that is not tied to `classT`.
            gson.fromJson("[]", ConfigMapType().type)
        }
    }

    class SwitchCache {
        /**
         * Concurrent map so it can be cleared from the broadcast receiver while other threads use
         * it.
         */
        val entries = ConcurrentHashMap<String, Any>()

        fun clear() {
            entries.clear()
        }
    }

    /**
     * Returns the remote value only if it differs, by `equals`, from the lookup default; otherwise
     * it returns the caller's own default. Example: `getObject("k", null, Foo::class.java)` looks
     * up with an empty `Foo`; if the client returns something equal to that empty `Foo`, the
     * result is `null`, not the empty object.
     */
    private fun <T> getLatestObject(key: String, defaultValue: T?, classT: Class<T>): T? {
        return runCatching {
            val localDefaultValue = defaultValue ?: createDefault(classT)
            // The cast only widens the type parameter to nullable so the possibly null default
            // fits the client's signature.
            val newValue = client.getConfigValue(key, localDefaultValue, classT as Class<T?>)
            if (newValue != localDefaultValue) {
                newValue
            } else {
                defaultValue
            }
        }.onFailure {
            it.printStackTrace()
            // On any failure the caller's `defaultValue` is returned unchanged, so a null default
            // yields null.
            ZebraAssert.check(false, "Exception occurred when calling getLatestObjectByKey($key, $defaultValue, $classT)")
        }.getOrDefault(defaultValue)
    }
}
