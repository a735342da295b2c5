/*
 * Ties an RxJava subscription to an HTTP call: disposing cancels the underlying call, and the
 * disposed state is read back from the request instead of being kept here.
 */
package meltefen;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

/**
 * Cancels the HTTP call when the subscriber of RequestCall.observe goes away.
 */
public class RequestDisposable implements Disposable {
    public final RequestCall request;
    public final ObservableEmitter emitter;

    public RequestDisposable(RequestCall request, ObservableEmitter emitter) {
        this.request = request;
        this.emitter = emitter;
    }

    @Override
    public void dispose() {
        // A request with no call yet has nothing to cancel, so dispose does nothing then.
        if (request.call != null) {
            request.call.cancel();
        }
    }

    @Override
    public boolean isDisposed() {
        return request.isCancelled();
    }
}
