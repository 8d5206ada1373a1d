/*
 * Lazy delegates that read one typed extra from an Activity's intent on first access. Primitive
 * readers fall back to false or 0 when there is no intent. The other readers return null in that
 * case. JSON extras are parsed into an IJsonable type.
 */
package com.zebra.flowinfinite.common.utils

import android.app.Activity
import android.os.Parcelable
import com.yuantiku.android.common.json.IJsonable

/**
 * A missing intent or missing extra both give false.
 */
fun Activity.intentBooleanExtra(name: String) = lazy {
    intent?.getBooleanExtra(name, false) ?: false
}

/**
 * The result is null when the intent or the extra is missing.
 */
fun Activity.intentStringExtra(name: String) = lazy {
    intent?.getStringExtra(name)
}

inline fun Activity.intentIntArrayExtra(name: String) = lazy {
    this.intent?.getIntArrayExtra(name)
}

inline fun Activity.intentIntArrayListExtra(name: String) = lazy {
    this.intent?.getIntegerArrayListExtra(name)
}

/**
 * A missing extra gives 0, so it cannot be told apart from a stored 0.
 */
inline fun Activity.intentIntExtra(name: String) = lazy {
    this.intent?.getIntExtra(name, 0) ?: 0
}

inline fun Activity.intentLongExtra(name: String) = lazy {
    this.intent?.getLongExtra(name, 0L) ?: 0L
}

/**
 * An absent or empty string gives null, and so does any exception thrown during parsing.
 */
inline fun <reified T : IJsonable> Activity.intentObjectExtra(name: String) = lazy<T?> {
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

/**
 * The result is typed as plain Parcelable, not as a concrete class.
 */
inline fun Activity.intentParcelableExtra(name: String) = lazy {
    this.intent?.getParcelableExtra<Parcelable>(name)
}

inline fun Activity.intentStringArrayExtra(name: String) = lazy {
    this.intent?.getStringArrayExtra(name)
}

inline fun Activity.intentStringArrayListExtra(name: String) = lazy {
    this.intent?.getStringArrayListExtra(name)
}
