/*
 * Lazy delegates that read a value from a Fragment's arguments or an Activity's intent extras on
 * first access. They either cast the stored value directly or parse a stored JSON string into an
 * IJsonable type. Because each value is read lazily, it is read after the host is created, not
 * when it is constructed.
 */
package com.zebra.flowinfinite.common.utils

import android.app.Activity
import androidx.fragment.app.Fragment
import com.yuantiku.android.common.json.IJsonable

/**
 * This is an unchecked cast: missing arguments or a missing key yield null, which throws on first
 * access when T is non-null.
 */
inline fun <reified T> Fragment.argumentOf(name: String) = lazy {
    this.arguments?.get(name) as T
}

/**
 * A safe cast: missing arguments, a missing key, a stored null or a value of another type all give
 * defaultValue.
 */
inline fun <reified T> Fragment.argumentOf(name: String, defaultValue: T) = lazy {
    this.arguments?.get(name) as? T ?: defaultValue
}

inline fun <reified T> Activity.argumentOf(name: String) = lazy {
    this.intent?.extras?.get(name) as T
}

inline fun <reified T> Activity.argumentOf(name: String, defaultValue: T) = lazy {
    this.intent?.extras?.get(name) as? T ?: defaultValue
}

/**
 * A null or empty string returns null before any parsing is tried.
 */
inline fun <reified T : IJsonable> Fragment.objectArgument(name: String) = lazy<T?> {
    val json = this.arguments?.getString(name)
    if (json.isNullOrEmpty()) {
        return@lazy null
    }
    // JSON that cannot be parsed yields null
    try {
        Jsons.safeFrom(json, T::class.java)
    } catch (e: Throwable) {
        null
    }
}

inline fun <reified T : IJsonable> Activity.objectArgument(name: String) = lazy<T?> {
    val json = this.intent?.extras?.getString(name)
    if (json.isNullOrEmpty()) {
        return@lazy null
    }
    // JSON that cannot be parsed yields null
    try {
        Jsons.safeFrom(json, T::class.java)
    } catch (e: Throwable) {
        null
    }
}
