package com.bramenia.android.uni.logger

import unnamed.LogBuilder

// Applies every collected builder step to the log
class UniLoggerForJavaBuilderApplySteps(
        private val outer: UniLoggerForJavaBuilder
) : (LogBuilder) -> Nothing? {
    override fun invoke(log: LogBuilder): Nothing? {
        // Steps run in iteration order; an empty list leaves the log unchanged, and a throwing
        // step skips the rest.
        outer.callbacks.forEach { f -> f(log) }
        // Returns null so this matches the Nothing? signature of the default builders.
        return null
    }
}
