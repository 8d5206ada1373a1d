package unnamed

import com.tencent.mmkv.MMKV

/**
 * Named key-value stores on MMKV, which the app initialises at start.
 */
object KvStoreManager {
    class Store(private val mmkv: MMKV) {
        fun set(key: String, value: Long) = mmkv.encode(key, value)

        fun set(key: String, value: String) = mmkv.encode(key, value)

        fun get(key: String, defaultValue: Long): Long = mmkv.decodeLong(key, defaultValue)

        fun get(key: String, defaultValue: String?): String? = mmkv.decodeString(key, defaultValue)
    }

    fun getStore(name: String) = Store(MMKV.mmkvWithID(name))
}
