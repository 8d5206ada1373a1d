/*
 * A log event carries a name, a level, a sent flag and string parameters, and is put together
 * through the nested Builder, which fills in the parameters when build is called. The finished
 * event can become a protobuf entry, which also takes the next sequence value and the device info
 * from CommonLogClient. It can also become JSON holding only the fields marked with Expose.
 */
package com.bramenia.android.common.log

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.bramenia.android.common.log.proto.CommonLogProto

class CommonLog private constructor(@field:Expose val eventName: String) {

    @field:Expose
    private var level: Int = 1
    private var sent = false
    @field:Expose
    private var params: Map<String, String> = emptyMap()

    fun isSent() = sent

    class Builder(url: String) {
        private val log = CommonLog(url)
        private val fields = mutableMapOf<String, String>()
        private var appVersion: String = ""
        private var productId: Int = 0
        fun setLevel(level: Int): Builder {
            log.level = level
            return this
        }

        fun put(key: String, value: String): Builder {
            fields[key] = value
            return this
        }


        fun setSent(sent: Boolean): Builder {
            log.sent = sent
            return this
        }

        fun setAppVersion(appVersion: String): Builder {
            this.appVersion = appVersion
            return this
        }

        fun setProductId(productId: Int): Builder {
            this.productId = productId
            return this
        }

        /**
         * Caller entries overwrite same-key put entries, and productId and appVersion are written
         * last, so they replace any caller keys with those names; if never set they stay 0 and an
         * empty string. The log keeps this builder's own map and instance, so later puts or builds
         * still change it.
         */
        fun build(map: Map<String, String>? = null): CommonLog {
            map?.let { fields.putAll(map) }
            fields.put("productId", productId.toString())
            fields.put("appVersion", appVersion)
            log.params = fields
            return log
        }

    }

    companion object {

        /**
         * Created once on first use; because only Expose fields are written, sent never appears in
         * the JSON.
         */
        private val gson: Gson by lazy { GsonBuilder().excludeFieldsWithoutExposeAnnotation().create() }
    }

    fun toProto(): CommonLogProto.Entry {
        val builder = CommonLogProto.Entry.newBuilder()
        builder.eventName = this.eventName
        builder.level = this.level
        builder.sequence = CommonLogClient.sequence.next()
        builder.deviceInfo = CommonLogClient.deviceInfo.body
        builder.addAllParams(this.params.map {
            CommonLogProto.KeyValue.newBuilder().apply {
                key = it.key
                value = it.value
            }.build()
        })
        return builder.build()
    }

    fun toJson(): String {
        CommonLogClient.deviceInfo.body
        return gson.toJson(this)
    }
}
