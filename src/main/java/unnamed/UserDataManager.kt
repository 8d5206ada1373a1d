package unnamed

import com.zebra.flowinfinite.commondata.account.User

/**
 * The signed-in user's data, read again from the session on [refresh].
 */
class UserDataManager private constructor() {
    @Volatile
    var user: User = LogManager.getUserInfo()
        private set

    fun refresh() {
        user = LogManager.getUserInfo()
    }

    companion object {
        private val sharedInstance by lazy { UserDataManager() }

        @JvmStatic
        fun getInstance(): UserDataManager = sharedInstance
    }
}
