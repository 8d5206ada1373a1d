/*
 * Integer type codes for data kinds, with a reverse lookup by code.
 */
package com.bramenia.android.common.log.model

enum class DataType(val typeCode: Int) {

    UNKNOWN(-1),

    HEADER(1),

    ENTRY(2);

    companion object {

        /**
         * Linear scan over all constants; any unmatched code, such as 0, yields UNKNOWN.
         */
        fun fromCode(code: Int): DataType {
            for (type in values()) {
                if (type.typeCode == code) {
                    return type
                }
            }

            return UNKNOWN
        }
    }
}
