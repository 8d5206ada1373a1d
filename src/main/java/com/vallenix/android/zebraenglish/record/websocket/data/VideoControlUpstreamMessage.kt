/*
 * Data message like DataUpstreamMessage that also reports a video position in params.
 */
package com.vallenix.android.zebraenglish.record.websocket.data

import android.util.Base64

class VideoControlUpstreamMessage : BaseUpstreamMessage() {
    var packet: String? = null
    var packetIndex: Int = 0
    var params: Map<String, String>? = null

    init {
        this.type = TYPE_DATA
    }

    fun setPacketData(data: ByteArray, len: Int, videoProgress: Long) {
        this.packet = Base64.encodeToString(data, 0, len, Base64.DEFAULT)
        // Each call replaces params wholesale; a progress of 1500 is sent as the string "1500".
        this.params = mapOf("videoProgress" to videoProgress.toString())
    }
}
