/*
 * Supplement message of type TYPE_SUPPLEMENT carrying a string-to-string params map.
 */
package com.vallenix.android.zebraenglish.record.websocket.data

class ExtraInfoUpstreamMessage: BaseUpstreamMessage() {
    init {
        this.type = TYPE_SUPPLEMENT
    }

    var params: Map<String, String>? = null
}
