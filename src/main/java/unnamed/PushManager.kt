package unnamed

import android.app.Application
import android.content.Context
import android.content.Intent
import com.zebra.flowinfinite.PushApi
import com.zebra.flowinfinite.PushMessageReceiverService
import org.json.JSONArray

/**
 * The app's side of vendor push: registers the device's vendor channel, sends its token to the server, and
 * opens the link of a clicked push message. Device registration and links go through PushMessageReceiverService.
 */
object PushManager : PushListener, PushRequest {
    /** Called by the privacy-gated init (SDKInitHelper.initPrivacySdks). */
    fun register(application: Application) {
        PushTargetManager.addTarget(MiPushCenter())
        PushTargetManager.addTarget(OppoPushTarget())
        PushTargetManager.addTarget(VivoPushChannel())
        PushTargetManager.register(application, this, AppConfig.isDebug(), ServerConfig.getBaseUrl(), AppConfig.productId)
        PushTargetManager.scheduleRegistration(application, this)
    }

    fun handlePushUrl(url: String) = UrlRouter.open(url)

    private fun startService(context: Context, type: Int, extra: String, value: String) {
        context.startService(Intent(context, PushMessageReceiverService::class.java).putExtra("type", type).putExtra(extra, value))
    }

    /** The user isn't known to the push module, so no encrypted user id goes with the token. */
    override fun submit(token: String, channel: Int): Boolean {
        // A Xiaomi registration id (channel 4) also registers the device, which the service does once.
        if (channel == 4) startService(AppContextHolder.getAppContext(), 0, "channel_id", token)
        return PushApi.registerToken(token, channel, AppConfig.productId, "")?.execute()?.isSuccessful == true
    }

    /** The service opens the link in the running app, or starts the app with it. */
    override fun onClicked(context: Context, data: PushMessageData) {
        data.payload?.takeIf { it.isNotEmpty() }?.let { startService(context, 1, "urls", JSONArray(listOf(it)).toString()) }
    }

    /** A shown notification opens its link only when clicked. */
    override fun onArrived(context: Context, data: PushMessageData) {}

    /** A vendor that hands its messages over as pass-through (OPPO) has no click callback: its link opens so. */
    override fun onPassThrough(context: Context, data: PushMessageData) = onClicked(context, data)
}
