package unnamed

import com.bramenia.android.frog.model.FrogPacket

/**
 * Frog's store of packets whose upload failed, for retry.
 */
interface Storage {
    /** Names what a [peek] handed out, for [deleteByPeekToken]. */
    interface Token

    /** The oldest entries, at most [count] and below [limitSize] bytes (no limit when negative). */
    suspend fun peek(count: Int, limitSize: Int): Pair<FrogPacket?, Token>

    suspend fun put(packet: FrogPacket): Boolean

    suspend fun deleteByPeekToken(token: Token): Boolean
}
