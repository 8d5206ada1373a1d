/* Stand-in for the vivo push SDK's notification message (see com/vivo/push/PushClient.kt). */
package com.vivo.push.model

class UPSNotificationMessage(var skipContent: String?, var title: String?, var content: String?)
