/*
 * Data message carrying a chunk of bytes as Base64 text, plus its packetIndex.
 */
package com.vallenix.android.zebraenglish.record.websocket.data

import android.util.Base64

class DataUpstreamMessage : BaseUpstreamMessage() {
    var packet: String? = null
    var packetIndex: Int = 0

    init {
        this.type = TYPE_DATA
    }

    fun setPacketData(data: ByteArray, len: Int) {
        // Only the first len bytes are encoded, and DEFAULT inserts line breaks.
        packet = Base64.encodeToString(data, 0, len, Base64.DEFAULT)
    }
}
