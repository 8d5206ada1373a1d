/*
 * Copies each CommonState field and its extension map into Carp's protobuf Header, then frames it
 * with toCarpByteArray.
 */
package unnamed

import com.bramenia.android.carp.proto.CarpProto
import com.bramenia.android.carp.utils.toCarpByteArray

object CarpHeaders {
    /** The framed header record that leads each batch logged under [state]. */
    fun build(state: CommonState): ByteArray = CarpProto.Header.newBuilder()
        .setUserId(state.userId)
        .setDeviceId(state.deviceId)
        .setHostProductId(state.hostProductId)
        .setOsVersion(state.osVersion)
        .setHostAppVersion(state.hostAppVersion)
        .setModel(state.model)
        .setManufacturer(state.manufacturer)
        .putAllExtension(state.extension)
        .build()
        .toCarpByteArray()
}
