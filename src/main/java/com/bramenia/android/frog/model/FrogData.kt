/*
 * Carries one analytics event: five identity fields fixed at construction plus many optional
 * attributes filled in afterwards. toProto converts it to a FrogProto.Frog message, copying only
 * the attributes that are set. It is Parcelable, so it can be written into a Parcel, and the
 * Parcel constructor reads fields in exactly the order writeToParcel writes them. equals, hashCode
 * and toString look only at the five identity fields.
 */
package com.bramenia.android.frog.model

import android.os.Parcel
import android.os.Parcelable
import com.bramenia.android.frog.proto.FrogProto

class FrogData : Parcelable {

    val productId: Int

    val appVersion: String

    val url: String

    val eventId: Long

    /**
     * Copied into the proto as KeyValue entries and counted in equality, unlike the optional
     * attributes below.
     */
    var customExtends: Map<String, String>

    // 平台类型
    var platformType: FrogProto.PlatformType = FrogProto.PlatformType.UNKNOWN

    // Common
    // Android 设备标示符
    var deviceId = ""

    // 客户端时间戳
    var clientTimestamp: Long = 0

    // 服务器时间戳
    var serverTimestamp: Long = 0

    // 序列号
    var sequence: Int? = null

    var referrer: String? = null

    // 页面名称
    var title: String? = null

    var category: String? = null

    var action: String? = null

    var label: String? = null

    var value: String? = null

    // 经纬度/误差
    var latitude: Double? = null
    var longitude: Double? = null
    var accuracy: Double? = null

    var source: String? = null

    // 渠道号
    var channel: String? = null

    var net: FrogProto.Net? = null

    // tag
    var tag: String? = null

    var extra: String? = null

    // 重试次数
    var retryCount: Int? = null

    // 时间偏差
    var timeOffset: Long? = null

    var traceId: String? = null

    var sessionIds: Map<String, Long>? = null

    // 错误信息
    var errorMessage: String? = null

    // 堆栈
    var stackTrace: String? = null

    constructor(
        productId: Int,
        appVersion: String,
        url: String,
        eventId: Long,
        customExtends: Map<String, String>
    ) {
        this.productId = productId
        this.appVersion = appVersion
        this.url = url
        this.eventId = eventId
        this.customExtends = customExtends
    }

    /**
     * Reads must follow writeToParcel's order one for one; a mismatch shifts every later field.
     */
    constructor(parcel: Parcel) {
        productId = parcel.readInt()
        // Null strings for the non-null fields become empty strings.
        appVersion = parcel.readString().orEmpty()
        url = parcel.readString().orEmpty()
        eventId = parcel.readLong()
        // The as? check only sees a Map, not its key and value types; a null or non-map read
        // yields an empty map.
        customExtends = parcel.readHashMap(ClassLoader.getSystemClassLoader()) as? Map<String, String> ?: emptyMap()
        deviceId = parcel.readString().orEmpty()
        clientTimestamp = parcel.readLong()
        serverTimestamp = parcel.readLong()
        // readValue pairs with writeValue, whose type tag lets null come back as null for these
        // boxed fields.
        sequence = parcel.readValue(Int::class.java.classLoader) as? Int
        referrer = parcel.readString()
        title = parcel.readString()
        category = parcel.readString()
        action = parcel.readString()
        label = parcel.readString()
        value = parcel.readString()
        latitude = parcel.readValue(Double::class.java.classLoader) as? Double
        longitude = parcel.readValue(Double::class.java.classLoader) as? Double
        accuracy = parcel.readValue(Double::class.java.classLoader) as? Double
        source = parcel.readString()
        channel = parcel.readString()
        tag = parcel.readString()
        extra = parcel.readString()
        retryCount = parcel.readValue(Int::class.java.classLoader) as? Int
        timeOffset = parcel.readValue(Long::class.java.classLoader) as? Long
        traceId = parcel.readString()
        errorMessage = parcel.readString()
        stackTrace = parcel.readString()
    }

    /**
     * Required fields are always set; each nullable attribute is set only when non-null, so unset
     * ones keep the proto default.
     */
    fun toProto(): FrogProto.Frog {
        // The bare names are this event's fields: inside with() they no longer resolve to the builder's getters.
        return FrogProto.Frog.newBuilder().apply { with(this@FrogData) {
            setProductId(productId)
            setAppVersion(appVersion)
            setUrl(url)
            setEventId(eventId)
            // The destructured value shadows this event's value field, so setValue here gets the
            // map entry's value.
            addAllCustomExtends(customExtends.map { (key, value) ->
                FrogProto.KeyValue.newBuilder().apply {
                    setKey(key)
                    setValue(value)
                }.build()
            })
            setPlatformType(platformType)
            setDeviceId(deviceId)
            setClientTimestamp(clientTimestamp)
            setServerTimestamp(serverTimestamp)
            sequence?.let { setSequence(it) }
            referrer?.let { setReferrer(it) }
            title?.let { setTitle(it) }
            category?.let { setCategory(it) }
            action?.let { setAction(it) }
            label?.let { setLabel(it) }
            // Outside the map lambdas, value is this event's own value field.
            value?.let { setValue(it) }
            latitude?.let { setLatitude(it) }
            longitude?.let { setLongitude(it) }
            accuracy?.let { setAccuracy(it) }
            source?.let { setSource(it) }
            channel?.let { setChannel(it) }
            net?.let { setNet(it) }
            tag?.let { setTag(it) }
            extra?.let { setExtra(it) }
            retryCount?.let { setRetryCount(it) }
            timeOffset?.let { setTimeOffset(it) }
            traceId?.let { setTraceId(it) }
            // Each session entry becomes a SessionId message holding the map key and its Long
            // value.
            sessionIds?.let {
                addAllSessionIds(it.map { (key, value) ->
                    FrogProto.SessionId.newBuilder().apply {
                        setKey(key)
                        setValue(value)
                    }.build()
                })
            }
            errorMessage?.let { setErrorMessage(it) }
            stackTrace?.let { setStackTrace(it) }
        } }.build()
    }

    /**
     * Any field added here needs a matching read at the same position in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(productId)
        parcel.writeString(appVersion)
        parcel.writeString(url)
        parcel.writeLong(eventId)
        // writeMap pairs with the readHashMap call in the Parcel constructor.
        parcel.writeMap(customExtends)
        parcel.writeString(deviceId)
        parcel.writeLong(clientTimestamp)
        parcel.writeLong(serverTimestamp)
        parcel.writeValue(sequence)
        parcel.writeString(referrer)
        parcel.writeString(title)
        parcel.writeString(category)
        parcel.writeString(action)
        parcel.writeString(label)
        parcel.writeString(value)
        parcel.writeValue(latitude)
        parcel.writeValue(longitude)
        parcel.writeValue(accuracy)
        parcel.writeString(source)
        parcel.writeString(channel)
        parcel.writeString(tag)
        parcel.writeString(extra)
        parcel.writeValue(retryCount)
        parcel.writeValue(timeOffset)
        parcel.writeString(traceId)
        parcel.writeString(errorMessage)
        parcel.writeString(stackTrace)
    }

    /**
     * Zero: the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two events with the same identity fields are equal even if their optional attributes differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FrogData) return false

        return productId == other.productId
                && appVersion == other.appVersion
                && url == other.url
                && eventId == other.eventId
                && customExtends == other.customExtends
    }

    /**
     * Combines the same five fields as equals with the usual multiply-by-31 scheme, so equal
     * events get equal hashes.
     */
    override fun hashCode(): Int {
        var result = productId
        result = 31 * result + appVersion.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + eventId.hashCode()
        result = 31 * result + customExtends.hashCode()
        return result
    }

    /**
     * Optional attributes are left out of this text.
     */
    override fun toString(): String {
        return "FrogData(productId=$productId, appVersion=$appVersion, url=$url, eventId=$eventId, customExtends=$customExtends)"
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
     * unmarshalling looks up.
     */
    companion object CREATOR : Parcelable.Creator<FrogData> {

        override fun createFromParcel(parcel: Parcel): FrogData {
            return FrogData(parcel)
        }

        /**
         * Used to size arrays of FrogData read from a parcel; entries start as null.
         */
        override fun newArray(size: Int): Array<FrogData?> {
            return arrayOfNulls(size)
        }
    }
}
