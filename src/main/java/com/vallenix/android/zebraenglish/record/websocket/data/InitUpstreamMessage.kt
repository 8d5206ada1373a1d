/*
 * Init message of type TYPE_INIT holding the text, the pronunciation strings and optional string
 * params.
 */
package com.vallenix.android.zebraenglish.record.websocket.data

class InitUpstreamMessage : BaseUpstreamMessage() {
    var text: String? = null
    var wordPronunciation: String? = null // 单词发音
    var pronunciation: String = ""
    var params: Map<String, String>? = null

    init {
        this.type = TYPE_INIT
    }
}
