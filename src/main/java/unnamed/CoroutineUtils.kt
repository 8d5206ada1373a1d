package unnamed

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

object CoroutineUtils {
    /** Resumes unless the coroutine was already resumed or cancelled. */
    fun <T> resumeSafely(continuation: CancellableContinuation<T>, value: T) {
        if (continuation.isActive) continuation.resume(value)
    }
}
