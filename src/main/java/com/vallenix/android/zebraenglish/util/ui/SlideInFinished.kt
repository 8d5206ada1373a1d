/*
 * A shared lambda that does nothing when invoked, for callers that need a no-op.
 */
package com.vallenix.android.zebraenglish.util.ui

val SlideInFinished: () -> Unit = {}
