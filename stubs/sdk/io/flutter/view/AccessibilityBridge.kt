// Stand-in for the Flutter embedding's io.flutter.view.AccessibilityBridge (no registry serves Flutter): only the
// member the app calls.
package io.flutter.view

import android.view.View
import android.view.accessibility.AccessibilityEvent

class AccessibilityBridge(private val rootAccessibilityView: View) {
    /** Sends an embedded view's event on through the Flutter view's parent; false when it has none. */
    fun externalViewRequestSendAccessibilityEvent(embeddedView: View, eventOrigin: View, event: AccessibilityEvent): Boolean =
        rootAccessibilityView.parent?.requestSendAccessibilityEvent(eventOrigin, event) ?: false
}
