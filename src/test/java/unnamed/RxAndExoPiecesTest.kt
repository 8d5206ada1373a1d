/*
 * Tests RxJava 2 pieces and an ExoPlayer renderers-factory supplier. The scan-seed subscriber is
 * attached directly to Flowable.range, and its output is checked with TestSubscriber beside the
 * public scan operator. ObservableSource and Function4 are fed through zip. The supplier is
 * checked both directly and behind Guava's memoizing supplier.
 */
package unnamed

import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.RenderersFactory
import com.google.common.base.Suppliers
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function4
import io.reactivex.internal.operators.flowable.`FlowableScanSeed$ScanSeedSubscriber`
import io.reactivex.subscribers.TestSubscriber
import org.junit.Assert.*
import org.junit.Test

class RxAndExoPiecesTest {
    /**
     * Running total used by every scan check.
     */
    private val sum = BiFunction<Int, Int, Int> { total, item -> total + item }

    @Test
    fun scanSeedEmitsTheSeedThenEachTotalAndRxJavaScanRunsThroughIt() {
        val subscriber = TestSubscriber<Int>()
        // With seed 0 over 1, 2, 3 the seed comes first, then 0+1=1, 1+2=3 and 3+3=6.
        Flowable.range(1, 3).subscribe(`FlowableScanSeed$ScanSeedSubscriber`(subscriber, sum, 0))
        subscriber.assertValues(0, 1, 3, 6).assertComplete()
        // The same accumulator with seed 10 gives 10, 11, 13, 16.
        Flowable.range(1, 3).scan(10, sum).test().assertValues(10, 11, 13, 16).assertComplete()
    }

    @Test
    fun scanSeedFailsOnANullTotalAndHonoursRequests() {
        // The initial request is 2, so only the seed and the first total arrive and completion
        // waits. requestMore(5) then lets 3, 6 and the completion through.
        val subscriber = TestSubscriber<Int>(2)
        Flowable.range(1, 3).subscribe(`FlowableScanSeed$ScanSeedSubscriber`(subscriber, sum, 0))
        subscriber.assertValues(0, 1).assertNotComplete()
        subscriber.requestMore(5)
        subscriber.assertValues(0, 1, 3, 6).assertComplete()
        val failing = TestSubscriber<Int>()
        // Integer.getInteger returns null for an unset property, so this accumulator yields null
        // despite its Int type.
        val nullFromJava = BiFunction<Int, Int, Int> { _, _ -> Integer.getInteger("no such property") }
        Flowable.just(1).subscribe(`FlowableScanSeed$ScanSeedSubscriber`(failing, nullFromJava, 0))
        // The test expects the error with no value at all, not even the seed.
        failing.assertNoValues().assertError(NullPointerException::class.java)
    }

    @Test
    fun observableSourceAndFunction4PlugIntoRxJava() {
        // The source subscribes each observer to 1 and 2, and Observable.wrap adapts it.
        val source = ObservableSource<Int> { Observable.just(1, 2).subscribe(it) }
        val join = Function4<Int, Int, Int, Int, String> { a, b, c, d -> "$a$b$c$d" }
        // zip combines the nth items of the four sources: 1,3,5,7 gives 1357 and 2,4,6,8 gives
        // 2468.
        Observable.zip(Observable.wrap(source), Observable.just(3, 4), Observable.just(5, 6),
            Observable.just(7, 8), join).test().assertValues("1357", "2468")
    }

    @Test
    fun renderersFactorySupplierAlwaysGivesItsFactory() {
        val factory = RenderersFactory { _, _, _, _, _ -> emptyArray<Renderer>() }
        val supplier = RenderersFactorySupplier(factory)
        assertSame(factory, supplier.get())
        // Memoizing cannot change the answer, because the supplier hands back the same factory
        // each time.
        assertSame(factory, Suppliers.memoize(supplier).get())
    }
}
