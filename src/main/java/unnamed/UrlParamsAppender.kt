package unnamed

import android.net.Uri

object UrlParamsAppender {
    /** The url with the params added to its query; params with a null value are left out. */
    fun appendParams(url: String, vararg params: Pair<String, Any?>): String =
        params.fold(Uri.parse(url).buildUpon()) { builder, (key, value) ->
            if (value == null) builder else builder.appendQueryParameter(key, value.toString())
        }.build().toString()
}
