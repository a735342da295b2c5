/*
 * Cuts each RxJava source type short when the trigger Observable emits, whatever Boolean it
 * carries. This lets one transformer end Observable, Flowable, Maybe, Single and Completable
 * chains alike.
 */
package meltefen;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Predicate;

import org.reactivestreams.Publisher;

public final class UntilTransformer<T> implements ChainTransformer<T> {

    public static Predicate<Boolean> truePredicate = new BooleanValuePredicate();
    public Observable<Boolean> trigger;

    public UntilTransformer(Observable<Boolean> trigger) {
        this.trigger = trigger;
    }

    @Override
    public CompletableSource apply(Completable upstream) {
        // Races upstream against the mapped trigger, and whichever signals first decides the
        // outcome.
        return Completable.ambArray(upstream, trigger.flatMapCompletable(ResponseParser2.jsonMapper));
    }

    @Override
    public Publisher<T> apply(Flowable<T> upstream) {
        // LATEST backpressure keeps only the newest trigger value, which is enough because any
        // item ends the stream.
        return upstream.takeUntil(trigger.toFlowable(BackpressureStrategy.LATEST));
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.takeUntil(trigger);
    }

    @Override
    public MaybeSource<T> apply(Maybe<T> upstream) {
        return upstream.takeUntil(trigger.firstElement());
    }

    @Override
    public SingleSource<T> apply(Single<T> upstream) {
        // Only the trigger's first item counts; if the trigger completes empty, firstOrError emits
        // an error.
        return upstream.takeUntil(trigger.firstOrError());
    }
}
