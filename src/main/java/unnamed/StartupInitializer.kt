package unnamed

import android.app.Application

/**
 * The start-up tasks that need no privacy consent and come after the base SDKs: the activity tracker, so that it
 * knows the activities opened before the privacy init too.
 */
object StartupInitializer {
    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(ActivityTracker)
    }
}
