package com.vallenix.android.solar.push

import android.content.Context
import unnamed.JsonParser
import unnamed.KvStoreManager
import unnamed.PushConfig

/** The push settings kept in the store "push". */
object PushPrefStore {
    fun getPushLogInfo(context: Context): PushConfig? =
        KvStoreManager.getStore("push").get("push.logInfo", null)?.let { JsonParser.fromJson(it, PushConfig::class.java) }
}
