package unnamed

import android.app.Application

/**
 * Records each uncaught crash, with the user, version and product, through the app's loggers, then hands it
 * on to the handler that was there before.
 */
object CrashReportHelper {
    @Volatile
    private var userId = 0

    fun init(application: Application, userId: Int, versionName: String, productId: Int) {
        this.userId = userId
        val next = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            runCatching {
                CommonLogger.error("/app/crash") {
                    it.putInt("userId", this.userId)
                    it.putString("versionName", versionName)
                    it.putInt("hostProductId", productId)
                    it.putString("thread", thread.name)
                    it.setThrowable(error)
                }
            }
            next?.uncaughtException(thread, error)
        }
    }

    fun setUserId(userId: Int) {
        this.userId = userId
    }
}
