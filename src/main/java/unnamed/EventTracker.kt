package unnamed

import android.app.Application

/**
 * The statistics SDK's set-up: the app key that events are counted under, and the app's time.
 */
object EventTracker {
    var appKey = ""
        private set
    private var timeProvider: TimeProvider? = null

    fun init(application: Application, appKey: String, timeProvider: TimeProvider) {
        this.appKey = appKey
        this.timeProvider = timeProvider
    }
}
