/*
 * A lazily built CookieManager sits over a store that mirrors every add and remove into the
 * "cookies" preferences. Each saved cookie is Base64 of a serialized SerializableCookie, keyed by
 * scheme, authority and cookie name. On first use the store replays every saved entry into memory,
 * so cookies outlive the process. Passing null as the policy leaves the manager on its default
 * accept policy.
 */
package unnamed

import android.content.Context
import android.util.Base64
import com.zebra.flowinfinite.net.cookie.SerializableCookie
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI

/**
 * The cookies of the app's HTTP client. They are kept in the app's preferences too, so they outlive the process.
 */
object CookieManagerHolder {
    /**
     * Built on first get(), so AppContextHolder.init must have run before then.
     */
    private val cookieManager by lazy { CookieManager(PersistentCookieStore(AppContextHolder.getAppContext()), null) }

    fun get(): CookieHandler = cookieManager
}

/**
 * The cookies in memory, each also written to the preferences "cookies"; a new store starts with those.
 */
internal class PersistentCookieStore(context: Context) : CookieStore {
    private val memory = CookieManager().cookieStore
    private val preferences = context.getSharedPreferences("cookies", Context.MODE_PRIVATE)

    init {
        preferences.all.forEach { (key, value) ->
            val cookie = ObjectInputStream(ByteArrayInputStream(Base64.decode(value as String, Base64.NO_WRAP)))
                .use { (it.readObject() as SerializableCookie).cookie }
            memory.add(URI(key.substringBefore(' ')), cookie)
        }
    }

    override fun add(uri: URI?, cookie: HttpCookie) {
        memory.add(uri, cookie)
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(SerializableCookie(cookie)) }
        preferences.edit().putString(keyOf(uri, cookie), Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply()
    }

    override fun remove(uri: URI?, cookie: HttpCookie): Boolean {
        preferences.edit().remove(keyOf(uri, cookie)).apply()
        return memory.remove(uri, cookie)
    }

    override fun removeAll(): Boolean {
        preferences.edit().clear().apply()
        return memory.removeAll()
    }

    override fun get(uri: URI): List<HttpCookie> = memory.get(uri)

    override fun getCookies(): List<HttpCookie> = memory.cookies

    override fun getURIs(): List<URI> = memory.urIs

    /**
     * Only one saved entry exists per origin and cookie name, so a newer cookie with the same name
     * overwrites the saved one.
     */
    private fun keyOf(uri: URI?, cookie: HttpCookie) = "${uri?.scheme}://${uri?.authority} ${cookie.name}"
}
