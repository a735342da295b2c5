/*
 * Base Rx observer that ignores errors and completion, so subclasses only implement onNext.
 */
package meltefen;

import io.reactivex.observers.DisposableObserver;

public abstract class QuietDisposableObserver<T> extends DisposableObserver<T> {
    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {

    }
}
