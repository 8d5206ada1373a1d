package unnamed

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bramenia.android.carp.Carp
import com.bramenia.android.common.log.CommonLogClient
import com.bramenia.android.frog.Frog

/**
 * Starts the analytics pipelines: Frog, Carp and the Clog client, which share one [commonState].
 */
object AnalyticsHelper {
    /**
     * Who and what every log is about; it follows the user on each "UserConst.UserId.Changed".
     */
    val commonState = Observable<CommonState>()

    fun init(
        application: Application,
        productId: Int,
        clock: Clock,
        userId: () -> Int,
        isOnline: Boolean,
        channel: String,
        versionName: () -> String,
        debug: Boolean
    ) {
        val state = { CommonState(userId(), DeviceIdProvider.getDeviceId(), productId, Build.VERSION.RELEASE,
            versionName(), Build.MODEL, Build.MANUFACTURER, emptyMap()) }
        commonState.value = state()
        LocalBroadcastManager.getInstance(application).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                commonState.value = state()
            }
        }, IntentFilter("UserConst.UserId.Changed"))

        // Frog's isProduction flag is the build's mode: it picks the production collector, cache and store,
        // and in a test build lets debug flush each event to the fast-test collector.
        Frog.init(application, clock, productId.toString(), AppConfig.config.appKey.orEmpty(), true, isOnline,
            { userId() }, productId = productId.toString(), channel = channel)
        Frog.debugEnabled = debug
        Carp.init(clock, application, isOnline, commonState)
        CommonLogClient.init(application, isOnline, commonState)
    }
}
