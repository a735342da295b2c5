/*
 * An RxJava function that ignores its input and maps it to a Completable that fails with
 * CancellationException.
 */
package meltefen;

import io.reactivex.Completable;
import io.reactivex.functions.Function;

import java.util.concurrent.CancellationException;

public final class CancellationErrorFunction implements Function {
    @Override
    public Object apply(Object t) throws Exception {
        return Completable.error(new CancellationException());
    }
}
