/*
 * Holds the common request parameters: productId and userId follow each CommonState the observable
 * delivers, while sdkVersion stays fixed.
 */
package com.bramenia.android.common.log.utils

import unnamed.CommonState
import unnamed.Observable

internal data class RequestCommonParams(private val observable: Observable<CommonState>, private val sdkVersion: String) {

    private var productId: Int = 0
    private var userId: String = ""

    init {
        observable.addObserver { state ->
            productId = state.hostProductId
            userId = state.deviceId
        }
    }

    fun getCommonParams(): Map<String, String> {
        // Returns the field defaults until a state is first delivered.
        return mapOf("productId" to "$productId", "YFD_U" to userId, "sdkVersion" to sdkVersion)
    }
}
