package com.zebra.flowinfinite.common

import com.yuantiku.android.common.data.BaseData

/**
 * 全局基础配置
 */
data class UniConfig(
    /**
     * 打包模式
     */
    val mode: PackageMode,
    /**
     * 产品 id
     */
    val productId: Int = 0,
    /**
     * bugly appId
     */
    val buglyAppId: String? = "",
    /**
     * bugly testAppId
     */
    val buglyTestAppId: String? = "",
    /**
     * 微信 AppId
     */
    val weChatAppId: String? = "",
    /**
     * 统计 appKey
     */
    val appKey: String? = "",
    /**
     * The API server's base URL in online mode
     */
    val onlineBaseUrl: String? = "",
    /**
     * The API server's base URL in test mode
     */
    val testBaseUrl: String? = ""
) : BaseData() {

    enum class PackageMode {
        // 调试版本
        DEBUG,
        // 测试版本
        TEST,
        // 线上版本
        ONLINE
    }

    /**
     * TEST builds are not debug; only DEBUG returns true.
     */
    val isDebug: Boolean
        get() = mode == PackageMode.DEBUG

    val isOnline: Boolean
        get() = mode == PackageMode.ONLINE

    /**
     * True for both DEBUG and TEST; any mode added later also counts as not online.
     */
    val isNotOnline: Boolean
        get() = mode != PackageMode.ONLINE
}
