/*
 * Bridges a TCP reply to an RxJava emitter for one TcpObservable request. A response emits its
 * JSON object and then completes the stream. A timeout signals a TCPTimeoutException built from
 * the request's params and the reply's sid and cid.
 */
package meltefen;

import com.netease.cc.common.rx2.exception.TCPTimeoutException;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import io.reactivex.ObservableEmitter;

public class TcpEmitterHandler extends TcpResponseHandler {
    public final TcpObservable observable;
    public final ObservableEmitter emitter;

    public TcpEmitterHandler(TcpObservable tcpObservable, ObservableEmitter observableEmitter) {
        this.observable = tcpObservable;
        this.emitter = observableEmitter;
    }

    @Override // com.netease.cc.common.tcp.helper.TcpResponseHandler
    public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
        // A response that arrives after the subscriber has disposed is dropped, and nothing is
        // emitted.
        if (!this.emitter.isDisposed()) {
            this.emitter.onNext(jsonData.mJsonData);
            this.emitter.onComplete();
        }
    }

    @Override // com.netease.cc.common.tcp.helper.TcpResponseHandler
    public void onTimeout(String tag, short sid, short cid) {
        this.emitter.onError(new TCPTimeoutException(this.observable.params, sid, cid));
    }
}
