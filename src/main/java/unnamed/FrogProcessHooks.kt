package unnamed

import android.app.Application
import com.bramenia.android.frog.utils.FrogDebugLogger

/**
 * What Frog's start and end in the main process do besides the pipeline: say so in the debug log.
 */
object FrogProcessHooks {
    fun onInit(application: Application, productId: Int, channel: String?) {
        FrogDebugLogger.info("Frog started in ${application.packageName}: product $productId, channel $channel.")
    }

    fun onDispose(application: Application) {
        FrogDebugLogger.info("Frog stopped in ${application.packageName}.")
    }
}
