/* Stand-in for the HeyTap push SDK's data message (see com/heytap/msp/push/HeytapPushManager.kt). */
package com.heytap.msp.push.mode

class DataMessage(val title: String?, val content: String?, val description: String?) {
    override fun toString() = "DataMessage{title=$title, content=$content, description=$description}"
}
