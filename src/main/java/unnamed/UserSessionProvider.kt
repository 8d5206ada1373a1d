package unnamed

import com.zebra.flowinfinite.commondata.account.User

/**
 * The signed-in user of this session; user id 0 means nobody is signed in yet.
 */
interface UserSessionProvider {
    fun getCurrentUser(): User
}
