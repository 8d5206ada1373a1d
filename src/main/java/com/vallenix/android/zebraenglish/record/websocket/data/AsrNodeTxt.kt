package com.vallenix.android.zebraenglish.record.websocket.data

import com.yuantiku.android.common.data.BaseData

/**
 * The text that the scoring server recognised.
 */
class AsrNodeTxt : BaseData()
