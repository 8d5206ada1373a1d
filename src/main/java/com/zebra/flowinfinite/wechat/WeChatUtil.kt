/*
 * WeChat counts as available when the package manager finds its package; any exception there gives
 * false.
 */
package com.zebra.flowinfinite.wechat

import unnamed.AppContextHolder
import unnamed.WeChatProvider

object WeChatUtil : WeChatProvider {
    private const val WECHAT_PACKAGE = "com.tencent.mm"

    override fun isWeChatAvailable(): Boolean = runCatching {
        AppContextHolder.getAppContext().packageManager.getPackageInfo(WECHAT_PACKAGE, 0)
    }.isSuccess
}
