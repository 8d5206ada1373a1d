package unnamed

/**
 * One chunk of audio for a recognizer: the first [size] bytes of [bytes].
 */
class AudioBuffer {
    var bytes: ByteArray? = null
        private set

    var size: Int = 0
        private set

    fun setData(data: ByteArray?) {
        bytes = data
    }

    fun setLength(length: Int) {
        size = length
    }
}
