/*
 * Checks two Flutter helpers: AccessibilityBridgeHolder, which forwards accessibility events only
 * after a bridge is set, and the shared TouchEventCache, which hands out numbered copies of stored
 * motion events.
 */
package unnamed

import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import io.flutter.view.AccessibilityBridge
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FlutterPiecesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun accessibilityEventsGoThroughTheBridgeOnceOneIsSet() {
        val sent = mutableListOf<AccessibilityEvent>()
        // Parent of flutterView that records each event a child asks it to send, so the test can
        // see what the bridge sent.
        val host = object : FrameLayout(context) {
            override fun requestSendAccessibilityEvent(child: View, event: AccessibilityEvent): Boolean = sent.add(event)
        }
        val flutterView = View(context).also { host.addView(it) }
        val platformView = View(context)
        val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        val holder = AccessibilityBridgeHolder()
        // With no bridge set the holder reports the event as not sent.
        assertFalse(holder.requestSendAccessibilityEvent(flutterView, platformView, event))
        holder.setBridge(AccessibilityBridge(flutterView))
        assertTrue(holder.requestSendAccessibilityEvent(flutterView, platformView, event))
        // The event reaches host, the parent of flutterView, unchanged.
        assertEquals(listOf(event), sent)
    }

    @Test
    fun touchEventCacheGivesACopyOnceAndDropsOlderEvents() {
        val cache = TouchEventCache.getInstance()
        val down = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 1f, 2f, 0)
        val move = MotionEvent.obtain(0L, 5L, MotionEvent.ACTION_MOVE, 3f, 4f, 0)
        val downId = cache.store(down)
        val moveId = cache.store(move)
        // Ids grow with each store, so the later move gets the larger one.
        assertTrue(moveId.value > downId.value)
        val copy = cache.consume(moveId)!!
        assertNotSame(move, copy)
        assertEquals(MotionEvent.ACTION_MOVE to 3f, copy.action to copy.x)
        // A consumed id yields nothing a second time, and the earlier down is gone too.
        assertNull(cache.consume(moveId))
        assertNull(cache.consume(downId))
    }
}
