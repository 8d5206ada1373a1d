/*
 * The Builder collects the fixed fields, which default to 0, 0 and "", and build() turns every
 * parameter value into its string. toEntry later stamps a sequence id and a time onto a protobuf
 * entry built from them.
 */
package unnamed

import com.bramenia.android.carp.proto.CarpProto

/**
 * A Carp stat event: its url, the product, app version and category it belongs to, and its parameters.
 */
class AnalyticsEvent private constructor(
    private val url: String,
    private val productId: Int,
    private val appVersion: String,
    private val category: Int,
    private val params: Map<String, String>,
) : CarpLog {
    /**
     * The url is what a LogFilter accepts or drops.
     */
    override fun key() = url

    override fun toEntry(seqId: Long, now: Long): CarpProto.Entry = CarpProto.Entry.newBuilder()
        .setSeqId(seqId)
        .setTimestamp(now)
        .setUrl(url)
        .setProductId(productId)
        .setAppVersion(appVersion)
        .setCategory(category)
        .addAllParams(params.map { CarpProto.KeyValue.newBuilder().setKey(it.key).setValue(it.value).build() })
        .build()

    class Builder(private val url: String) {
        private var category = 0
        private var productId = 0
        private var appVersion = ""

        fun setCategory(category: Int) = apply { this.category = category }

        fun setProductId(productId: Int) = apply { this.productId = productId }

        fun setAppVersion(appVersion: String) = apply { this.appVersion = appVersion }

        // A null parameter value becomes the string "null", because toString is called on Any?.
        fun build(params: Map<String, Any?>): CarpLog =
            AnalyticsEvent(url, productId, appVersion, category, params.mapValues { it.value.toString() })
    }
}
