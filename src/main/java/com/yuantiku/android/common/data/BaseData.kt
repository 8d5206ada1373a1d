package com.yuantiku.android.common.data

import com.yuantiku.android.common.json.IJsonable
import unnamed.JsonParser

/**
 * Base of the app's JSON data classes.
 */
open class BaseData : IJsonable {
    fun writeJson(): String = JsonParser.toJson(this)
}
