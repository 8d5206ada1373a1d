/*
 * Reads and writes the common log framing, where each record is one type byte, then a varint32
 * payload length, then the payload. serializeWithType writes a protobuf message in that form, and
 * the Entry and Header helpers choose its type. splitAsCommonLog walks a buffer of concatenated
 * records and yields each one, still framed, paired with its DataType.
 */
package com.bramenia.android.common.log.utils

import com.google.protobuf.CodedInputStream
import com.google.protobuf.CodedOutputStream
import com.google.protobuf.MessageLite
import com.bramenia.android.common.log.model.DataType
import com.bramenia.android.common.log.proto.CommonLogProto

internal fun ByteArray.splitAsCommonLog(): Sequence<Pair<DataType, ByteArray>> = sequence {
    val inputStream = CodedInputStream.newInstance(this@splitAsCommonLog)
    while (!inputStream.isAtEnd) {
        val type = inputStream.readRawByte() // read type
        val size = inputStream.readRawVarint32()
        val subBytes = inputStream.readRawBytes(size)
        // Rebuilds the whole framed record; for example, size 200 needs a two-byte varint, so the
        // array holds 2 + 1 + 200 = 203 bytes.
        val totalSize = CodedOutputStream.computeRawVarint32Size(size) + 1 + size
        val outputByteArray = ByteArray(totalSize)
        val outputStream = CodedOutputStream.newInstance(outputByteArray)
        outputStream.writeRawByte(type)
        outputStream.writeRawVarint32(size)
        outputStream.writeRawBytes(subBytes)
        outputStream.flush()
        yield(DataType.fromCode(type.toInt()) to outputByteArray)
    }
}

internal fun MessageLite.serializeWithType(type: DataType): ByteArray {
    val byteArray =
        ByteArray(1 + CodedOutputStream.computeRawVarint32Size(this.serializedSize) + this.serializedSize)
    val output = CodedOutputStream.newInstance(byteArray)
    output.writeRawByte(type.typeCode)
    output.writeMessageNoTag(this)
    output.flush()
    return byteArray
}

internal fun CommonLogProto.Entry.toCommonLogByteArray(): ByteArray {
    return this.serializeWithType(DataType.ENTRY)
}


internal fun CommonLogProto.Header.toCommonLogByteArray(): ByteArray {
    return this.serializeWithType(DataType.HEADER)
}
