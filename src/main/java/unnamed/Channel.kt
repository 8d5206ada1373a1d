package unnamed

import com.zebra.flowinfinite.audiorecognize.audiorecognize.AndroidToFlutterMethodChannel
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference

/**
 * The channels on which native code calls into Flutter, set where the Flutter engine is configured.
 */
object Channel {
    // Held here while it is the current engine's, so the recite channel's weak reference stays set until replaced.
    private var flutterChannel: MethodChannel? = null

    private var chineseReciteChannel: AndroidToFlutterMethodChannel? = null

    fun getChineseReciteChannel(): AndroidToFlutterMethodChannel? = chineseReciteChannel

    fun setChineseReciteChannel(channel: MethodChannel) {
        flutterChannel = channel
        chineseReciteChannel = AndroidToFlutterMethodChannel(WeakReference(channel))
    }
}
