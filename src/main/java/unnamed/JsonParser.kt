package unnamed

import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * The app's one Gson instance.
 */
object JsonParser {
    private val gson = Gson()

    fun <T> fromJson(json: String, clazz: Class<T>): T = gson.fromJson(json, clazz)

    fun <T> fromJson(json: JsonElement?, clazz: Class<T>): T = gson.fromJson(json, clazz)

    fun toJson(src: Any?): String = gson.toJson(src)
}
