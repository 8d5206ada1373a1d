/*
 * Copies each CommonState field into a CommonLogProto Header, adding every extension entry as its
 * own key-value message, and then serializes the header with toCommonLogByteArray.
 */
package unnamed

import com.bramenia.android.common.log.proto.CommonLogProto
import com.bramenia.android.common.log.utils.toCommonLogByteArray

/**
 * Turns the CommonState into the framed Header record that leads each batch of entries.
 */
object StateHeaders {
    /**
     * Protobuf builder setters reject null strings, so any null string field in the state fails
     * here with a NullPointerException.
     */
    fun toHeader(state: CommonState): ByteArray = CommonLogProto.Header.newBuilder()
        .setUserId(state.userId)
        .setDeviceId(state.deviceId)
        .setHostProductId(state.hostProductId)
        .setOsVersion(state.osVersion)
        .setHostAppVersion(state.hostAppVersion)
        .setModel(state.model)
        .setManufacturer(state.manufacturer)
        .addAllExtension(state.extension.map { CommonLogProto.KeyValue.newBuilder().setKey(it.key).setValue(it.value).build() })
        .build()
        .toCommonLogByteArray()
}
