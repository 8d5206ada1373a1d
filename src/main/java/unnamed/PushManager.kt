package unnamed

import android.app.Application
import android.content.Context
import com.zebra.flowinfinite.PushApi

/**
 * The app's side of vendor push: registers the device's vendor channel, sends its token to the server, and
 * opens the link of a clicked push message.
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

    /** The user isn't known to the push module, so no encrypted user id goes with the token. */
    override fun submit(token: String, channel: Int): Boolean =
        PushApi.registerToken(token, channel, AppConfig.productId, "")?.execute()?.isSuccessful == true

    override fun onClicked(context: Context, data: PushMessageData) {
        data.payload?.takeIf { it.isNotEmpty() }?.let { handlePushUrl(it) }
    }

    override fun onArrived(context: Context, data: PushMessageData) {}

    override fun onPassThrough(context: Context, data: PushMessageData) {}
}
