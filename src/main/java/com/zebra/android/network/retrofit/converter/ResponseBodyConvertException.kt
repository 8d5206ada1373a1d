/*
 * Wraps a failed body conversion as an IOException and keeps the raw body text.
 */
package com.zebra.android.network.retrofit.converter

import java.io.IOException

class ResponseBodyConvertException(
    throwable: Throwable,
    val stringResponseBody: String?,
) : IOException(throwable)
