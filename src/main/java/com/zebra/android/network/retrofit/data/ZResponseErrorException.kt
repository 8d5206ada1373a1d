/*
 * Unchecked exception carrying a message and, optionally, its underlying cause.
 */
package com.zebra.android.network.retrofit.data

class ZResponseErrorException : RuntimeException {
    constructor(message: String) : super(message)
    constructor(message: String, t: Throwable) : super(message, t)
}
