package unnamed

import android.app.Application

/**
 * The start-up tasks that need no privacy consent and come after the base SDKs; this app has none besides them.
 */
object StartupInitializer {
    fun init(application: Application) {
    }
}
