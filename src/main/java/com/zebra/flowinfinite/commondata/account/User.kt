/*
 * Carries a single integer user id as a BaseData subclass.
 */
package com.zebra.flowinfinite.commondata.account

import com.yuantiku.android.common.data.BaseData

data class User(
    // 用户id
    val userId: Int
) : BaseData()
