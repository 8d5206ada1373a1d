package unnamed

import java.util.UUID

/**
 * The device's id: a random id made once and kept in the key-value store "device".
 */
object DeviceIdProvider {
    private const val KEY = "device_id"

    @Synchronized
    fun getDeviceId(): String {
        val store = KvStoreManager.getStore("device")
        return store.get(KEY, null as String?) ?: UUID.randomUUID().toString().also { store.set(KEY, it) }
    }
}
