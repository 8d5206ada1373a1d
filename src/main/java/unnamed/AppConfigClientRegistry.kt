package unnamed

import android.content.Context
import com.bramenia.android.appconfig.AppConfigClient
import java.util.concurrent.ConcurrentHashMap

/**
 * One app config client per product, set up from the environment it is registered with, for the environment's
 * current user: the client keeps its configs in that user's preferences, so a new user gets a client of their own,
 * configured with what was saved for them.
 */
object AppConfigClientRegistry {
    private class Registered(val environment: AppConfigEnvironment, var userId: String, var client: AppConfigClient)

    private val clients = ConcurrentHashMap<Int, Registered>()

    fun register(productId: Int, environment: AppConfigEnvironment) {
        clients[productId] = Registered(environment, environment.userId, AppConfigClient().configure(environment))
    }

    fun get(productId: Int): AppConfigClient {
        val registered = checkNotNull(clients[productId]) { "no app config registered for product $productId" }
        return synchronized(registered) {
            val userId = registered.environment.userId
            if (userId != registered.userId) {
                registered.client = AppConfigClient().configure(registered.environment)
                registered.userId = userId
            }
            registered.client
        }
    }

    /** The client registered with this application. */
    fun get(application: Context): AppConfigClient = get(clients.entries.first { it.value.environment.application == application }.key)
}
