package unnamed

import android.app.Application

object StorageHelper {
    /**
     * Storage is reached through the application context, so this holds it for the app.
     */
    fun init(application: Application) {
        AppContextHolder.init(application)
    }
}
