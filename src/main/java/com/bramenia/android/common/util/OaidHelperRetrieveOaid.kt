/*
 * Starts the OAID SDK. A NullPointerException from it sets the status to NOT_SUPPORT and logs the
 * exception text; other exceptions propagate.
 */
package com.bramenia.android.common.util

import android.content.Context
import unnamed.InfraLogger
import unnamed.OaidSdk

internal fun retrieveOaid(context: Context) {
    try {
        OaidSdk.initMdidSdk(context)
    } catch (e: NullPointerException) {
        OaidSdk.mdidSdkStatus = MdidSdkStatus.NOT_SUPPORT
        InfraLogger.logEvent("/app/oaidHelper/initMdidSdkFailed") {
            this.putString("exception", e.toString())
        }
    }
}
