/*
 * Frames protobuf messages as typed records and splits a buffer of such records apart again.
 * serializeWithType writes a type code followed by the length-prefixed message. split reads each
 * record and rebuilds it whole, so every yielded array has that same layout, paired with the
 * DataType looked up from its first byte.
 */
package com.bramenia.android.carp.utils

import com.google.protobuf.CodedInputStream
import com.google.protobuf.CodedOutputStream
import com.google.protobuf.MessageLite
import com.bramenia.android.carp.proto.CarpProto
import com.bramenia.android.common.log.model.DataType

// Each record is one type byte, a varint length and that many payload bytes.
fun ByteArray.split(): Sequence<Pair<DataType, ByteArray>> = sequence {
    val codedInputStream = CodedInputStream.newInstance(this@split)
    while (!codedInputStream.isAtEnd) {
        val dataTypeCode = codedInputStream.readRawByte()
        val contentLength = codedInputStream.readRawVarint32()
        val message = codedInputStream.readRawBytes(contentLength)
        // Record size is the type byte plus the varint plus the payload; a 300-byte payload needs
        // a 2-byte varint, giving 303.
        val messageSize = CodedOutputStream.computeRawVarint32Size(contentLength) + 1 + contentLength
        val messageBytes = ByteArray(messageSize)
        val messageCodedOutputStream = CodedOutputStream.newInstance(messageBytes)
        messageCodedOutputStream.writeRawByte(dataTypeCode)
        messageCodedOutputStream.writeRawVarint32(contentLength)
        messageCodedOutputStream.writeRawBytes(message)
        messageCodedOutputStream.flush()
        // toInt keeps the byte's sign, so codes above 127 reach fromCode as negative values.
        yield(DataType.fromCode(dataTypeCode.toInt()) to messageBytes)
    }
}

fun MessageLite.serializeWithType(type: DataType): ByteArray {
    // writeMessageNoTag emits the varint length and then the body, so this size fills the array
    // exactly.
    val size = CodedOutputStream.computeRawVarint32Size(this.serializedSize) + 1 + this.serializedSize
    val messageBytes = ByteArray(size)
    val codedOutputStream = CodedOutputStream.newInstance(messageBytes)
    codedOutputStream.writeRawByte(type.typeCode)
    codedOutputStream.writeMessageNoTag(this)
    codedOutputStream.flush()
    return messageBytes
}

fun CarpProto.Entry.toCarpByteArray(): ByteArray = this.serializeWithType(DataType.ENTRY)

fun CarpProto.Header.toCarpByteArray(): ByteArray = this.serializeWithType(DataType.HEADER)
