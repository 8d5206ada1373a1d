/*
 * Stand-in for MMKV, whose native library a JVM cannot load: each store is a SharedPreferences file
 * of the app, with the MMKV calls the app makes.
 */
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val preferences: SharedPreferences) {
    fun encode(key: String, value: Long): Boolean = preferences.edit().putLong(key, value).commit()

    fun encode(key: String, value: String?): Boolean = preferences.edit().putString(key, value).commit()

    fun decodeLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    fun decodeString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    companion object {
        private var context: Context? = null

        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext ?: context
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun mmkvWithID(id: String): MMKV {
            val context = checkNotNull(context) { "MMKV.initialize must come first" }
            return MMKV(context.getSharedPreferences("mmkv_$id", Context.MODE_PRIVATE))
        }
    }
}
