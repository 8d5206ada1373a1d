package unnamed

import android.content.Context

/**
 * The listener a vendor target gets: it logs each message with the push settings and hands it to the app's
 * [handler].
 */
class PushCallbackWrapper(private val handler: PushListener, private val hostWithScheme: String, private val code: Int) :
    PushListener {
    private fun log(event: String, data: PushMessageData) =
        Logger.log("PushCallbackWrapper", "$event ($hostWithScheme, $code): ${data.payload}")

    override fun onArrived(context: Context, data: PushMessageData) {
        log("arrived", data)
        handler.onArrived(context, data)
    }

    override fun onClicked(context: Context, data: PushMessageData) {
        log("clicked", data)
        handler.onClicked(context, data)
    }

    override fun onPassThrough(context: Context, data: PushMessageData) {
        log("pass-through", data)
        handler.onPassThrough(context, data)
    }
}
