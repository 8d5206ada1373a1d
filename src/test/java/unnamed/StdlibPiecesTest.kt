/*
 * Tests small standard-library pieces: sequence dropping, map lookup with defaults, array helpers,
 * a float iterator, StringBuilder helpers, and coroutine start and context keys. The coroutine
 * start test wraps each continuation in a recording interceptor to show that every start resumes
 * through it. The key test sets a ContinuationInterceptor of this package beside the standard
 * library's one to show that keys match by identity.
 */
package unnamed

import org.junit.Assert.*
import org.junit.Test
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class StdlibPiecesTest {
    @Test
    fun dropSequenceMergesDropsAndEmptySequenceStaysEmpty() {
        // drop(2) on a sequence that already drops 1 skips three items in total, leaving 4 and 5.
        assertEquals(listOf(4, 5), DropSequence(sequenceOf(1, 2, 3, 4, 5), 1).drop(2).toList())
        // Dropping more items than exist gives an empty list rather than an error, while a
        // negative count is rejected at construction.
        assertEquals(emptyList<Int>(), DropSequence(sequenceOf(1, 2), 5).toList())
        assertThrows(IllegalArgumentException::class.java) { DropSequence(sequenceOf(1), -1) }
        // Dropping from EmptySequence returns the same object.
        assertSame(EmptySequence, EmptySequence.drop(3))
        assertFalse(EmptySequence.iterator().hasNext())
    }

    @Test
    fun getOrFailKeepsNullValuesAndAsksADefaultMap() {
        // A key mapped to null counts as present, so null is returned; a missing key throws.
        assertNull(mapOf("a" to null).getOrFail("a"))
        assertThrows(NoSuchElementException::class.java) { mapOf("a" to 1).getOrFail("b") }
        // The map methods come from emptyMap, so the absent key "abc" falls to the implicit
        // default, its length 3.
        val withDefault = object : DefaultMap<String, Int>, Map<String, Int> by emptyMap() {
            override fun getOrImplicitDefault(key: String) = key.length
        }
        assertEquals(3, withDefault.getOrFail("abc"))
    }

    @Test
    fun arrayUtilsKeepTheComponentTypeAndCheckTheEnd() {
        // The new array takes its component type, String, from the sample array and holds 3 nulls.
        val copy = ArrayUtils.arrayOfNulls(arrayOf("a"), 3)
        assertEquals(String::class.java, copy.javaClass.componentType)
        assertEquals(listOf(null, null, null), copy.toList())
        // A toIndex equal to the size passes, and one past it throws.
        ArrayUtils.checkToIndex(3, 3)
        assertThrows(IndexOutOfBoundsException::class.java) { ArrayUtils.checkToIndex(4, 3) }
    }

    @Test
    fun floatIteratorEndsWithNoSuchElementEveryTime() {
        val floats = FloatArrayIterator(floatArrayOf(1f, 2f))
        assertEquals(listOf(1f, 2f), floats.asSequence().toList())
        // Once exhausted, each further nextFloat throws again, which is checked twice.
        repeat(2) { assertThrows(NoSuchElementException::class.java) { floats.nextFloat() } }
    }

    @Test
    fun stringBuilderAppendsChain() {
        val sb = StringBuilderAppends.appendAll(StringBuilder(), "a", "b")
        // appendLineSeparator returns the builder, so the append chains on, giving "ab", the
        // platform separator, then "c".
        StringBuilderUtils.run { sb.appendLineSeparator() }.append("c")
        assertEquals("ab" + System.lineSeparator() + "c", sb.toString())
    }

    @Test
    fun startCoroutineRunsThroughTheInterceptorToTheCompletion() {
        val dispatched = mutableListOf<String>()
        // Records each resume and then forwards it, so the list counts resumes that passed through
        // the interceptor.
        val dispatcher = object : AbstractCoroutineContextElement(kotlin.coroutines.ContinuationInterceptor),
            kotlin.coroutines.ContinuationInterceptor {
            override fun <T> interceptContinuation(continuation: Continuation<T>) = object : Continuation<T> by continuation {
                override fun resumeWith(result: Result<T>) {
                    dispatched += "resume"
                    continuation.resumeWith(result)
                }
            }
        }
        val results = mutableListOf<Result<Int>>()
        // Each start resumes once through the interceptor: the plain lambda yields 42 and the
        // receiver lambda yields the length of "abc", 3.
        suspend { 42 }.startCoroutine(Continuation(dispatcher) { results += it })
        val length: suspend String.() -> Int = { length }
        length.startCoroutine("abc", Continuation(dispatcher) { results += it })
        assertEquals(listOf("resume", "resume"), dispatched)
        assertEquals(listOf(42, 3), results.map { it.getOrThrow() })
    }

    /**
     * Implements this package's ContinuationInterceptor, whose key is its own companion and not
     * the standard library's interceptor key.
     */
    class Dispatcher : ContinuationInterceptor {
        override val key: CoroutineContext.Key<*> get() = ContinuationInterceptor
        override fun <T> interceptContinuation(continuation: Continuation<T>) = continuation
    }

    /**
     * A sub-key under the local interceptor key that accepts only Dispatcher elements, through a
     * safe cast.
     */
    object DispatcherKey : AbstractKey<ContinuationInterceptor, Dispatcher>(ContinuationInterceptor, { it as? Dispatcher })

    @Test
    fun continuationInterceptorAnswersItsKeyAndItsSubKeys() {
        val dispatcher = Dispatcher()
        assertSame(dispatcher, dispatcher[ContinuationInterceptor])
        assertSame(dispatcher, dispatcher[DispatcherKey])
        // The standard library's key finds nothing, and minusKey with that key leaves the element
        // in place.
        assertNull(dispatcher[kotlin.coroutines.ContinuationInterceptor])
        // Removing by the element's own key or by its sub-key leaves EmptyCoroutineContext.
        assertSame(EmptyCoroutineContext, dispatcher.minusKey(ContinuationInterceptor))
        assertSame(EmptyCoroutineContext, dispatcher.minusKey(DispatcherKey))
        assertSame(dispatcher, dispatcher.minusKey(kotlin.coroutines.ContinuationInterceptor))
    }
}
