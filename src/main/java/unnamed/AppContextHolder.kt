package unnamed

import android.content.Context

/**
 * The application context, set once when the app starts.
 */
object AppContextHolder {
    private lateinit var context: Context

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun getAppContext(): Context = context
}
