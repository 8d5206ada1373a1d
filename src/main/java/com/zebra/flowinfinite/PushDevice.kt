/*
 * Data object describing a device for push registration. create sets every field to a fixed value
 * except deviceId, which takes the given channel id; id and userId start at zero.
 */
package com.zebra.flowinfinite

import com.yuantiku.android.common.data.BaseData

class PushDevice: BaseData() {
    var id = 0

    var deviceType = 0

    var deviceId: String? = null

    var pushChannel = 0

    var userId = 0

    var appName: String? = null

    var tags: String? = null

    companion object {

        private const val CHANNEL_MI = 3

        private const val TYPE_ANDROID = 2

        /**
         * A null channelId is stored unchanged as the deviceId.
         */
        fun create(channelId: String?): PushDevice {
            val pushDevice = PushDevice()
            pushDevice.appName = "conan-english"
            pushDevice.deviceType = TYPE_ANDROID
            pushDevice.pushChannel = CHANNEL_MI
            pushDevice.deviceId = channelId
            pushDevice.id = 0
            pushDevice.userId = 0
            pushDevice.tags = ""
            return pushDevice
        }
    }
}
