package io.reactivex.internal.operators.flowable;

import io.reactivex.internal.subscribers.SinglePostCompleteSubscriber;

import org.reactivestreams.Subscriber;

import unnamed.BinaryFunction;
import unnamed.FatalErrors;
import unnamed.ObjectChecks;

/**
 * Scan with a seed. Each item emits the value accumulated before it, and the final value is handed
 * to complete when upstream finishes. produced counts the values emitted through onNext.
 */
public final class FlowableScanSeed$ScanSeedSubscriber<T, R> extends SinglePostCompleteSubscriber<T, R> {
    private static final long serialVersionUID = -1776795561228106469L;
    public final BinaryFunction<R, ? super T, R> accumulator;

    public FlowableScanSeed$ScanSeedSubscriber(Subscriber<? super R> subscriber,
            BinaryFunction<R, ? super T, R> accumulator, R value) {
        super(subscriber);
        this.accumulator = accumulator;
        this.value = value;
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
            ObjectChecks.requireNonNull(next, "The accumulator returned a null value");
        }
        catch (Throwable error) {
            // Fatal errors are rethrown. Upstream is cancelled before onError so that no further
            // items arrive.
            FatalErrors.throwIfFatal(error);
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
