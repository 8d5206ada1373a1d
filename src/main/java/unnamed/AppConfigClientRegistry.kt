package unnamed

import android.content.Context
import com.bramenia.android.appconfig.AppConfigClient
import java.util.concurrent.ConcurrentHashMap

/**
 * One app config client per product, set up from the environment it is registered with.
 */
object AppConfigClientRegistry {
    private val clients = ConcurrentHashMap<Int, Pair<Context, AppConfigClient>>()

    fun register(productId: Int, environment: AppConfigEnvironment) {
        clients[productId] = environment.application to AppConfigClient().configure(environment)
    }

    fun get(productId: Int): AppConfigClient =
        checkNotNull(clients[productId]) { "no app config registered for product $productId" }.second

    /** The client registered with this application. */
    fun get(application: Context): AppConfigClient = clients.values.first { it.first == application }.second
}
