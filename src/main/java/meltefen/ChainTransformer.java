/*
 * One interface that combines the RxJava transformers of all five reactive types, each keeping the
 * element type T. A single object can therefore be passed to compose on any of them.
 */
package meltefen;

import io.reactivex.CompletableTransformer;
import io.reactivex.FlowableTransformer;
import io.reactivex.MaybeTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.SingleTransformer;

public interface ChainTransformer<T> extends CompletableTransformer, FlowableTransformer<T, T>, ObservableTransformer<T, T>, MaybeTransformer<T, T>, SingleTransformer<T, T> {
}
