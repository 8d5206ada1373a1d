package unnamed

import java.net.URLEncoder

/** Appends the common request params (productId, udid, sdkVersion) to this URL as its query. */
fun String.withParams(params: RequestCommonParams): String =
    this + (if ('?' in this) "&" else "?") +
        params.toMap().entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
