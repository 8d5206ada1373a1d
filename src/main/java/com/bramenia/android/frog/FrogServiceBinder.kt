/*
 * Binder stub through which another process drives Frog; each call is forwarded to the Frog
 * object, and null arguments are ignored.
 */
package com.bramenia.android.frog

import com.bramenia.android.frog.model.FrogData
import unnamed.IFrogClient

class FrogServiceBinder : IFrogClient.Stub() {

    /**
     * The given uid starts a session through beginSession.
     */
    override fun setUserId(uid: String?) {
        uid?.let {
            Frog.beginSession(it)
        }
    }

    override fun logEvent(data: FrogData?) {
        data?.let {
            Frog.log(it)
        }
    }

    /**
     * The value received here ends the session with that id.
     */
    override fun setDeviceId(sessionId: String?) {
        sessionId?.let {
            Frog.endSession(it)
        }
    }

    override fun flush() {
        Frog.flush()
    }
}
