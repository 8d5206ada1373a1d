package unnamed

import java.io.File

/**
 * Hears how a recording ends.
 */
interface Listener<S> {
    fun onFailure(audioKey: String?, recKey: String?, file: File?, errorType: Int, errorCode: Int, msg: String?)

    fun onRecordStopped(audioKey: String?, file: File?)
}
