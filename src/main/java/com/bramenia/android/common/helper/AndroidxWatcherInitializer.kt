/*
 * Factory function object that builds a new AndroidxWatcher on each call.
 */
package com.bramenia.android.common.helper

import unnamed.AndroidxWatcher

object AndroidxWatcherInitializer : () -> AndroidxWatcher {
    override fun invoke() = AndroidxWatcher()
}
