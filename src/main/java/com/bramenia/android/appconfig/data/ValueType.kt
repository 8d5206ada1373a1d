package com.bramenia.android.appconfig.data

/**
 * The kinds of config value, as the server names them in [BaseConfig.valueType].
 */
enum class ValueType(val value: String) {
    BOOL("bool"),
    NUMBER("number"),
    TEXT("text"),
    JSON("json"),
}
