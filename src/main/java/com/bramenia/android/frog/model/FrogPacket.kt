/*
 * Holds a packet as either one concatenated byte array or a list of serialized records, and builds
 * whichever form was not given on first request. The getters cache what they build in the unset
 * field. Joining writes entries back-to-back. Splitting reads varint tag, varint length and
 * payload records until the input ends.
 */
package com.bramenia.android.frog.model

import com.google.protobuf.CodedInputStream
import com.google.protobuf.CodedOutputStream

class FrogPacket {

    private var entries: List<ByteArray>? = null
    private var rawData: ByteArray? = null

    constructor(data: ByteArray) {
        this.rawData = data
    }

    constructor(serializedEntries: List<ByteArray>) {
        this.entries = serializedEntries
    }

    fun getRawData(): ByteArray? {
        // A null result is cached as null, so it is recomputed on every call.
        return rawData ?: joinEntries().also { rawData = it }
    }

    fun getEntries(): List<ByteArray>? {
        return entries ?: splitData().also { entries = it }
    }

    private fun joinEntries(): ByteArray? {
        val localEntries = entries
        if (localEntries.isNullOrEmpty()) {
            return null
        }
        // The buffer is sized to exactly the summed entry lengths, so no trailing padding remains.
        val totalLength = localEntries.sumOf { it.size }
        val joinedData = ByteArray(totalLength)
        val stream = CodedOutputStream.newInstance(joinedData)
        for (entry in localEntries) {
            stream.writeRawBytes(entry)
        }
        stream.flush()
        return joinedData
    }

    // Reads one tag/length/payload record and re-encodes it as a standalone byte array.
    private fun readEntry(stream: CodedInputStream): ByteArray {
        val tag = stream.readRawVarint32()
        val length = stream.readRawVarint32()
        val bytes = stream.readRawBytes(length)

        // Example: tag 8 and length 3 need one varint byte each, giving 1 + 1 + 3 = 5 bytes.
        val result = ByteArray(
            CodedOutputStream.computeRawVarint32Size(tag) +
                    CodedOutputStream.computeRawVarint32Size(length) + length
        )

        CodedOutputStream.newInstance(result).apply {
            writeRawVarint32(tag)
            writeRawVarint32(length)
            writeRawBytes(bytes)
            flush()
        }

        return result
    }

    private fun splitData(): List<ByteArray>? {
        val data = rawData ?: return null
        val stream = CodedInputStream.newInstance(data)
        val entries: MutableList<ByteArray> = mutableListOf()
        // Empty data yields an empty list, and a truncated record makes readRawBytes throw.
        while (!stream.isAtEnd) {
            entries.add(readEntry(stream))
        }
        return entries
    }
}
