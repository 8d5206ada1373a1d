package unnamed

import android.app.Application

/**
 * Keeps that the user accepted the privacy policy, which is when the privacy-gated SDKs start.
 */
object PrivacyHelper {
    fun init(application: Application) {
        KvStoreManager.getStore("privacy").set("agreedAt", System.currentTimeMillis())
    }
}
