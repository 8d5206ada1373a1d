/*
 * Declares the contract a concrete audio player implements: loading a source from a
 * MediaDataSource, URL or Flutter asset, playback control, volume, rate, release mode and options,
 * and queries for position, duration, playing state and player id.
 */
package unnamed

import android.media.MediaDataSource
import java.io.IOException
import xyz.luan.audioplayers.ReleaseMode

abstract class AudioPlayerBase {
    abstract fun setDataSource(dataSource: MediaDataSource?)
    @Throws(IOException::class)
    abstract fun setSourceUrl(url: String)
    @Throws(IOException::class)
    abstract fun setSourceAsset(flutterAssets: String, isAssetUrl: Boolean)
    abstract fun setVolume(volume: Double)
    abstract fun setOptions(
        respectSilence: Boolean,
        speakerphone: Boolean,
        stayAwake: Boolean
    )

    abstract fun setRate(rate: Double)
    abstract fun setReleaseMode(releaseMode: ReleaseMode)
    abstract fun resume()
    abstract fun pause()
    abstract fun stop()
    abstract fun release()
    abstract fun seek(position: Int)
    abstract val position: Int?
    abstract val duration: Int?
    abstract fun isPlaying(): Boolean

    abstract fun getPlayerId(): String

    companion object {
        @JvmStatic
        fun areEqual(first: Any?, second: Any?): Boolean {
            // Null-safe equality: true when both are null or first equals second, so (null, null)
            // is true and (null, 5) is false.
            return first == null && second == null || first != null && first == second
        }
    }
}
