package com.zebra.flowinfinite.common.utils

import unnamed.JsonParser

object Jsons {
    /**
     * JSON that cannot be parsed into the class gives null.
     */
    fun <T> safeFrom(json: String, clazz: Class<T>): T? = runCatching { JsonParser.fromJson(json, clazz) }.getOrNull()
}
