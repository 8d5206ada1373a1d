/*
 * Base type for downstream recitation messages. Its Gson deserializer reads the numeric "type"
 * field and builds the matching subclass.
 */
package com.zebra.flowinfinite.audiorecognize.record.data

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.yuantiku.android.common.data.BaseData
import java.lang.reflect.Type
import unnamed.JsonParser

abstract class BaseChinesePoetryReciteDownstreamMessage: BaseData() {
    companion object {
        private const val POETRY_RECITE = 3
    }

    /**
     * Can't be set from outside the class; it is filled only when the message is parsed.
     */
    var type: Int = 0
        private set

    class Deserializer: JsonDeserializer<BaseChinesePoetryReciteDownstreamMessage?> {
        override fun deserialize(
            src: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): BaseChinesePoetryReciteDownstreamMessage? {
            return try {
                // Only type 3 maps to ChinesePoetryReciteDownstreamMessage. Any other type, a
                // missing type field or a null source yields null, so {"type":2} returns null.
                when (src?.asJsonObject?.get("type")?.asInt) {
                    POETRY_RECITE -> {
                        JsonParser.fromJson(src, ChinesePoetryReciteDownstreamMessage::class.java)
                    }
                    else -> {
                        null
                    }
                }
            } catch (e: Exception) {
                // Any failure, such as a source that isn't an object or a type that isn't a
                // number, is rethrown wrapped in JsonParseException.
                throw JsonParseException(e)
            }
        }

    }
}
