/* Stand-in for the HeyTap push SDK's result callback (see com/heytap/msp/push/HeytapPushManager.kt). */
package com.heytap.msp.push.callback

interface ICallBackResultService {
    fun onRegister(responseCode: Int, registerId: String?)

    fun onUnRegister(responseCode: Int)

    fun onSetPushTime(responseCode: Int, registerId: String?)

    fun onGetPushStatus(responseCode: Int, status: Int)

    fun onGetNotificationStatus(responseCode: Int, status: Int)
}
