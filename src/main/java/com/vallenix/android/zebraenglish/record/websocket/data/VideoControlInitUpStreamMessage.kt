/*
 * Init message with params; data-class equality compares only params, not type or text.
 */
package com.vallenix.android.zebraenglish.record.websocket.data

data class VideoControlInitUpStreamMessage(
    var params: Map<String, String>? = null
) : BaseUpstreamMessage() {
    private var text = "xxx"

    init {
        this.type = TYPE_INIT
    }
}
