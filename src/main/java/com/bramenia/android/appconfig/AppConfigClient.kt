/*
 * Keeps an in-memory map of remote config entries keyed by config key, seeded from a JSON copy in
 * shared preferences by configure and refreshed from the network by fetchAllConfigs. configure
 * must run before anything else, since it sets the lateinit application, API and preferences name
 * that loading, fetching and saving read. A fetch that returns data prunes and overwrites the map,
 * rebuilds the list of keys flagged for analysis, stores that list per product id in a key-value
 * store, and writes the whole map back to preferences. getConfigValue reads entries with a default
 * fallback and, when app flags are set, logs an analytics event the first time each entry is read.
 */
package com.bramenia.android.appconfig

import android.app.Application
import androidx.annotation.VisibleForTesting
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.bramenia.android.appconfig.data.AppFlags
import com.bramenia.android.appconfig.data.BaseConfig
import com.bramenia.android.appconfig.network.AppConfigApi
import com.bramenia.android.carp.Carp
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import unnamed.AnalyticsEvent
import unnamed.AppConfigEnvironment
import unnamed.CompletionCallback
import unnamed.JsonParser
import unnamed.KeyValueStore
import unnamed.PreferencesHelper
import unnamed.WebLog

class AppConfigClient {

    private lateinit var application: Application
    private lateinit var appConfigApi: AppConfigApi
    /**
     * Set from the user id in configure, so each user's configs live in their own preferences
     * file.
     */
    private lateinit var preferencesName: String
    private var onCompleteCallback: CompletionCallback? = null


    /**
     * 元数据的数据转换方法.
     */
    private var configTransform: ((BaseConfig) -> BaseConfig)? = null


    /**
     * 需要进行转换的key.
     */
    private var transformKey: String = ""


    private var appFlags: AppFlags? = null


    /**
     * 配置集合，保存所有配置
     */
    private var configs: MutableMap<String, BaseConfig> = ConcurrentHashMap()

    /**
     * 特殊配置的key集合
     */
    private var analysisKeyList: MutableList<String> = mutableListOf()


    /**
     * Serializes fetches so that two concurrent calls cannot interleave their prune, clear and add
     * steps on configs and analysisKeyList.
     */
    private var mutex = Mutex()


    /**
     * 包装[Mutex]，保证并行请求一致性/同步性
     */
    @VisibleForTesting
    suspend fun fetchAllConfigs() {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                val data = mutableListOf<BaseConfig>()
                try {
                    // orEmpty turns a null body into an empty list. HTTP and IO failures are
                    // caught and leave data empty, so they are handled like an empty response;
                    // other exceptions propagate.
                    data.addAll(appConfigApi.fetchConfigs().orEmpty())
                } catch (e: HttpException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // With no data the cached configs stay, but isLogged is reset, so the next read of
                // each key logs its analytics event again.
                if (data.isEmpty()) {
                    configs.entries.forEach { config -> config.value.isLogged = false }
                } else {
                    // Keys the server no longer returns are dropped and the others are overwritten in
                    // place, so readers never find the map emptied; analysisKeyList is rebuilt from the new data.
                    if (configs.isNotEmpty()) {
                        // retainAll on the keys view removes the matching entries from the map
                        // itself.
                        configs.keys.retainAll(data.mapTo(HashSet()) { it.key })
                    }
                    if (analysisKeyList.isNotEmpty()) {
                        analysisKeyList.clear()
                    }
                    (configTransform?.let { transform ->
                        // TODO: 网络请求回来后根据策略，转换一下对应的元数据
                        data.map {
                            // Only the entry whose key equals transformKey goes through the
                            // transform: with transformKey "a", entries a and b become
                            // transform(a) and b.
                            if (it.key == transformKey) {
                                transform.invoke(it)
                            } else {
                                it
                            }
                        }
                    } ?: data).forEach { config -> addConfig(config) }

                    updateAnalysisKeyStore()
                    persistConfigs()
                }
            }
        }
    }

    /**
     * Merges into a stored JSON object keyed by product id, so other products' lists survive:
     * stored {"7":["x"]} with product 9 and list [y] becomes {"7":["x"],"9":["y"]}. Nothing
     * happens when appFlags is null, and unparsable stored JSON is logged and left unchanged.
     */
    private fun updateAnalysisKeyStore() {
        // 将需要上传的key进行存储，maps
        val keys = KeyValueStore.getString("analysisKeys")
        appFlags?.let { flags ->
            try {
                val analysisKey = if (keys.isNullOrEmpty()) JSONObject() else JSONObject(keys)
                analysisKey.put(flags.productId.toString(), JSONArray(analysisKeyList))
                KeyValueStore.putString("analysisKeys", analysisKey.toString())
            } catch (e: JSONException) {
                WebLog.logEvent("/appConfig/parseJsonError") {
                    putString("value", keys)
                }
            }
        }
    }


    /**
     * A missing key returns defaultValue without logging; otherwise the stored entry converts its
     * own value through getValue, using clazz and the default.
     */
    fun <T> getConfigValue(key: String, defaultValue: T, clazz: Class<T>? = null): T {
        val config = configs[key]
        return if (config != null) {
            // isLogged is set before the event is built, so each entry is reported once until an
            // empty fetch resets the flag.
            if (!config.isLogged) {
                appFlags?.let { appFlag ->
                    config.isLogged = true
                    val log = AnalyticsEvent.Builder("/event/appConfig/$key").apply {
                        setCategory(appFlag.category)
                        setProductId(appFlag.productId)
                        setAppVersion(appFlag.appVersion)
                    }.build(mapOf("gray" to config.getGrayLabel(), "key" to key, "value" to config.value))
                    Carp.log(log)
                }
            }
            config.getValue(defaultValue, clazz)
        } else defaultValue
    }


    /**
     * 添加配置
     * @param config BaseConfig
     */
    private fun addConfig(config: BaseConfig) {
        // Only entries that are both needAnalysis and gray are listed; a key repeated in the data
        // is listed twice, while the map keeps the last entry.
        if (config.needAnalysis && config.gray) {
            analysisKeyList.add(config.key)
        }
        configs[config.key] = config
    }


    /**
     * Returns the backing list itself, which the next successful fetch clears and refills.
     */
    fun getAnalysisKeyList(): List<String> {
        return analysisKeyList
    }


    fun setAppConfigApi(api: AppConfigApi) {
        appConfigApi = api
    }


    @VisibleForTesting
    fun loadConfigsFromDisk() {
        val json =
            PreferencesHelper.INSTANCE.getValue(
                PreferencesHelper.INSTANCE.getPreferences(application, preferencesName),
                APP_ALL_CONFIGS_KEY,
                "",
                String::class
            )
        val typeToken = object : TypeToken<ConcurrentHashMap<String, BaseConfig>>() {}.type
        if (!json.isNullOrEmpty()) {
            try {
                configs = JsonParser.fromJson(json, typeToken)
            } catch (e: JsonSyntaxException) {
                WebLog.logEvent("/appConfig/parseJsonError") {
                    putString("value", json)
                }
            }
        }
    }


    /**
     * Serializes the whole map as one JSON string under APP_ALL_CONFIGS_KEY.
     */
    private fun writeConfigsToPreferences(preferencesName: String, configs: Map<String, BaseConfig>) {
        PreferencesHelper.INSTANCE.set(
            PreferencesHelper.INSTANCE.getPreferences(application, preferencesName),
            APP_ALL_CONFIGS_KEY,
            JsonParser.toJson(configs)
        )
    }

    private fun persistConfigs() {
        writeConfigsToPreferences(preferencesName, configs)
    }

    fun getConfigs(): Map<String, BaseConfig> {
        return configs
    }


    /**
     * application and preferencesName must be assigned before loadConfigsFromDisk, which reads
     * both.
     */
    fun configure(appConfigParams: AppConfigEnvironment): AppConfigClient {
        application = appConfigParams.application
        appConfigApi = AppConfigApi(appConfigParams.configProvider.getRetrofit())
        preferencesName = appConfigParams.userId
        PreferencesHelper.INSTANCE.getPreferences(application, preferencesName)
        onCompleteCallback = appConfigParams.configProvider.createCompletionListener()
        appFlags = appConfigParams.appFlags
        // 从磁盘中加载配置
        loadConfigsFromDisk()
        return this
    }


    fun launchUpdateAllConfigs() {
        // Runs in GlobalScope, outside any lifecycle. The callback fires after the fetch even when
        // HTTP or IO errors left it with no data, but not if another exception escapes.
        GlobalScope.launch {
            fetchAllConfigs()
            onCompleteCallback?.onComplete()
        }
    }

}

private const val APP_ALL_CONFIGS_KEY = "app_all_configs_preference"
