package unnamed

/**
 * What the app offers its web pages and the Flutter side: cookies, outside links and the Zebra app.
 */
interface WebAppProvider {
    fun setCookies(cookies: List<String>)

    fun removeCookies(cookies: List<String>)

    fun clearCookies()
}
