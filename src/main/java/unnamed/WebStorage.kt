/*
 * Keeps web pages' strings by key in the private preferences file "web_storage". Each getStorage
 * call wraps that file in a new Storage, and edits use apply, so they take effect in memory at
 * once and reach disk later.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * The pages' local storage: strings by key, kept in the app's preferences.
 */
object WebStorage {
    class Storage(private val preferences: SharedPreferences) {
        /**
         * Putting a null value removes the key.
         */
        fun put(key: String, value: String?) = preferences.edit().putString(key, value).apply()

        fun get(key: String): String? = preferences.getString(key, null)

        fun remove(key: String) = preferences.edit().remove(key).apply()

        fun removeAll() = preferences.edit().clear().apply()
    }

    fun getStorage() = Storage(AppContextHolder.getAppContext().getSharedPreferences("web_storage", Context.MODE_PRIVATE))
}
