/*
 * Declares a single accessor through which an implementer exposes its WebAppStack.
 */
package unnamed

import com.zebra.flowinfinite.webapp.WebAppStack

interface WebAppStackProvider {

    fun getWebAppStack(): WebAppStack

}
