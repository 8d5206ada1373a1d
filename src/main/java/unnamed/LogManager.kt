package unnamed

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zebra.flowinfinite.commondata.account.User

/**
 * Hands out event loggers by name, and holds the user that the logs and the SDKs are made for.
 */
object LogManager : UserSessionProvider {
    @Volatile
    private var user = User(0)

    fun getLogger(name: String) = EventLogger(name)

    fun getUserInfo(): User = user

    override fun getCurrentUser(): User = user

    /**
     * The Flutter side hands in the signed-in user's id; a new user is announced by the local broadcast
     * "UserConst.UserId.Changed".
     */
    fun setUserId(userId: Int) {
        if (user.userId == userId) return
        user = User(userId)
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext())
            .sendBroadcast(Intent("UserConst.UserId.Changed"))
    }
}
