/*
 * Starts OAID retrieval when the app starts and keeps the value delivered later by an asynchronous
 * callback in oaid, which stays empty until that succeeds.
 */
package unnamed

import android.app.Application
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.github.gzuliyujiang.oaid.IGetter
import com.bramenia.android.common.util.retrieveOaid

/**
 * 获取 OAID
 */
object OaidHelper {

    var oaid: String = ""
        private set

    fun init(application: Application) {
        retrieveOaid(application)
        DeviceIdentifier.register(application)
        DeviceID.getOAID(application, OaidCallback())
    }

    private class OaidCallback : IGetter {

        override fun onOAIDGetComplete(result: String) {
            oaid = result
            b30.d().l()
        }

        /**
         * A failure leaves oaid at its previous value.
         */
        override fun onOAIDGetError(error: Exception?) {
        }

    }
}
