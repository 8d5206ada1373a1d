package com.zebra.flowinfinite

import unnamed.Labeled

/**
 * The current user's id, which labels the user's remote switches: the same contract as [Labeled].
 */
interface UserIdProvider : Labeled {
    fun getUserId(): String

    override val label: String get() = getUserId()
}
