package unnamed

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.vallenix.android.zebraenglish.record.websocket.data.BaseDownstreamMessage
import com.zebra.flowinfinite.audiorecognize.record.data.BaseChinesePoetryReciteDownstreamMessage
import java.lang.reflect.Type

/**
 * The app's one Gson instance.
 */
object JsonParser {
    private val gson = GsonBuilder()
        // the scoring socket's downstream messages: the subclass is chosen by their "type"
        .registerTypeAdapter(BaseDownstreamMessage::class.java, BaseDownstreamMessage.Deserializer())
        .registerTypeAdapter(
            BaseChinesePoetryReciteDownstreamMessage::class.java,
            BaseChinesePoetryReciteDownstreamMessage.Deserializer()
        )
        .create()

    fun <T> fromJson(json: String, clazz: Class<T>): T = gson.fromJson(json, clazz)

    fun <T> fromJson(json: JsonElement?, clazz: Class<T>): T = gson.fromJson(json, clazz)

    fun <T> fromJson(json: String, type: Type): T = gson.fromJson(json, type)

    fun toJson(src: Any?): String = gson.toJson(src)
}

/** Null for an empty text. */
fun <T> String.fromJson(clazz: Class<T>): T? = JsonParser.fromJson(this, clazz)
