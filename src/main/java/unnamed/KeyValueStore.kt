package unnamed

/**
 * The app's general key-value store, on [KvStoreManager].
 */
object KeyValueStore {
    private val store get() = KvStoreManager.getStore("key_value_store")

    fun getString(key: String): String? = store.get(key, null)

    fun putString(key: String, value: String) {
        store.set(key, value)
    }
}
