package unnamed

import android.content.Context

/**
 * One push message as a vendor hands it over: its payload (the custom content, here the link to open), title and
 * description.
 */
class PushMessageData(val payload: String?, val title: String?, val description: String?)

/** The app's handler of push messages; PushTargetManager hands it to the chosen vendor target. */
interface PushListener {
    fun onArrived(context: Context, data: PushMessageData)

    fun onClicked(context: Context, data: PushMessageData)

    fun onPassThrough(context: Context, data: PushMessageData)
}

/** A vendor's push token for the app, with the vendor's channel (Xiaomi 4, OPPO 6, vivo 7). */
fun interface PushCallback {
    fun onRegId(token: String, channel: Int)
}

/** Sends the token to the server; true once it is accepted. */
fun interface PushRequest {
    fun submit(token: String, channel: Int): Boolean
}

/** The push log settings: where push events go, the product code, and whether the push log is on. */
class PushConfig(val hostWithScheme: String, val code: Int, val logEnabled: Boolean)

/** An event of the push module, handed to an [EventListener]. */
class PushEvent
