package com.bramenia.android.common.util

/**
 * What the MSA (mdid) OAID SDK reported; NOT_SUPPORT when it cannot run on this device.
 */
enum class MdidSdkStatus {
    NOT_SUPPORT
}
