/*
 * Models one remote config entry whose string value is converted according to its declared value
 * type, falling back to the caller's default on unknown types or parse failures.
 */
package com.bramenia.android.appconfig.data

import com.google.gson.JsonParseException
import java.security.InvalidParameterException
import java.util.Locale
import unnamed.fromJson

data class BaseConfig(
    val key: String,
    val needAnalysis: Boolean,
    val gray: Boolean,
    val valueType: String,
    val value: String,
    var isLogged: Boolean = false
) {
    /**
     * Example: valueType "number" with value "42" yields 42, while "4.2" raises
     * NumberFormatException and returns defaultValue; bool values other than a case-insensitive
     * "true" become false.
     */
    internal fun <T> getValue(defaultValue: T, classType: Class<T>? = null): T {
        if (valueType == ValueType.JSON.value && classType == null) {
            throw InvalidParameterException("if valueType is json, classType must not be null")
        }
        try {
            return when (valueType.lowercase(Locale.getDefault())) {
                ValueType.BOOL.value -> value.toBoolean() as T
                ValueType.NUMBER.value -> value.toInt() as T
                ValueType.TEXT.value -> value as T
                // A null parse result also falls back to defaultValue.
                ValueType.JSON.value -> value.fromJson(classType!!) ?: defaultValue
                else -> defaultValue
            }
        } catch (e: JsonParseException) {
            e.printStackTrace()
            return defaultValue
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            return defaultValue
        }
    }

    internal fun getGrayLabel(): String {
        return if (gray) "hit" else "miss"
    }

    override fun toString(): String {
        return "value: $value; valueType: $valueType; needAnalysis: $needAnalysis; gray: $gray"
    }
}
