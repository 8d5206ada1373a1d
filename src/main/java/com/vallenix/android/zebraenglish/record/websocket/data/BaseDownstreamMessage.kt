/*
 * Gson deserializer reads the numeric type field of incoming JSON and parses the whole element
 * into the matching score message class through JsonParser.fromJson. Subclasses inherit type and
 * asrNodeTxt.
 */
package com.vallenix.android.zebraenglish.record.websocket.data

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.yuantiku.android.common.data.BaseData
import unnamed.JsonParser
import java.lang.reflect.Type

abstract class BaseDownstreamMessage : BaseData() {
    // 当前所有的下行数据格式都包含这个字段
    var type: Int = 0
        /**
         * Only parsing fills type; outside code can read it but not change it.
         */
        private set
    var asrNodeTxt: AsrNodeTxt? = null

    companion object {
        const val TYPE_SCORE = 1
        const val TYPE_TOKEN = 4
        const val TYPE_SCORE_MULTITEXT = 3
    }

    class Deserializer : JsonDeserializer<BaseDownstreamMessage> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): BaseDownstreamMessage? {
            try {
                // Null JSON or a missing type gives null and lands in else; type 4 and unknown
                // values also return null.
                val messageType = json?.asJsonObject?.get("type")?.asInt
                return when (messageType) {
                    TYPE_SCORE -> {
                        JsonParser.fromJson(json, ScoreDownstreamMessage::class.java)
                    }
                    TYPE_SCORE_MULTITEXT -> {
                        JsonParser.fromJson(json, ScoreDownstreamMessage4MultiTexts::class.java)
                    }
                    else -> {
                        null
                    }
                }
            } catch (t: Throwable) {
                // Any failure, such as a non-object element making asJsonObject throw, is rethrown
                // wrapped as JsonParseException.
                throw JsonParseException(t)
            }
        }
    }
}
