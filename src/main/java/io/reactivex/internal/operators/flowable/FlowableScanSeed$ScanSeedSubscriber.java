package io.reactivex.internal.operators.flowable;

import io.reactivex.internal.subscribers.SinglePostCompleteSubscriber;

import org.reactivestreams.Subscriber;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.BiFunction;
import io.reactivex.internal.functions.ObjectHelper;

/**
 * Scan with a seed. Each item emits the value accumulated before it, and the final value is handed
 * to complete when upstream finishes. produced counts the values emitted through onNext.
 */
public final class FlowableScanSeed$ScanSeedSubscriber<T, R> extends SinglePostCompleteSubscriber<T, R> {
    private static final long serialVersionUID = -1776795561228106469L;
    public final BiFunction<R, ? super T, R> accumulator;

    public FlowableScanSeed$ScanSeedSubscriber(Subscriber<? super R> subscriber,
            BiFunction<R, ? super T, R> accumulator, R value) {
        super(subscriber);
        this.accumulator = accumulator;
        this.value = value;
    }

    /**
     * RxJava's FlowableScanSeed creates its subscriber under this class's name with a prefetch; this subscriber
     * takes upstream's items as requested, so the prefetch is not needed.
     */
    public FlowableScanSeed$ScanSeedSubscriber(Subscriber<? super R> subscriber,
            BiFunction<R, ? super T, R> accumulator, R value, int prefetch) {
        this(subscriber, accumulator, value);
    }

    @Override
    public void onComplete() {
        this.complete(this.value);
    }

    @Override
    public void onError(Throwable throwable) {
        // The accumulated value is dropped so it is not held after a failure.
        this.value = null;
        this.actual.onError(throwable);
    }

    @Override
    public void onNext(T t) {
        R previous = this.value;
        R next;
        try {
            next = this.accumulator.apply(previous, t);
            // A null result from the accumulator is turned into an error and does not become the
            // next value.
            ObjectHelper.requireNonNull(next, "The accumulator returned a null value");
        }
        catch (Throwable error) {
            // Fatal errors are rethrown. Upstream is cancelled before onError so that no further
            // items arrive.
            Exceptions.throwIfFatal(error);
            this.s.cancel();
            this.onError(error);
            return;
        }
        this.value = next;
        ++this.produced;
        // Emits the value accumulated before this item; the last one is emitted on completion.
        this.actual.onNext(previous);
    }
}
