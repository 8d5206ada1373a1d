/*
 * Base for upstream messages; each subclass writes its type constant into type from an init block.
 */
package com.vallenix.android.zebraenglish.record.websocket.data

import com.yuantiku.android.common.data.BaseData

abstract class BaseUpstreamMessage : BaseData() {
    // 当前所有的上行数据格式都包含这个字段
    var type: Int = 0

    /**
     * Type codes written by the subclass init blocks.
     */
    companion object {
        const val TYPE_INIT = 1
        const val TYPE_DATA = 2
        const val TYPE_STOP = 3
        const val TYPE_INIT_MULTITEXTS = 4 // 多段评测的初始化协议类型
        const val TYPE_ENTER_AI_TALK_V2 = 5 // 进入ai口语对话页面的上行协议类型
        const val TYPE_BEEPCANCEL = 6
        const val TYPE_SUPPLEMENT = 6 // 补充信息
    }
}
