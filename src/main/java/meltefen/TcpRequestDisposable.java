/*
 * Ties an Rx subscription to a TCP request tag: dispose() asks TcpHelper to cancel that tag, and
 * isDisposed() reports the flag that dispose() sets.
 */
package meltefen;

import com.netease.cc.common.tcp.helper.TcpHelper;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

/**
 * Disposing the observer of a TCP request cancels the requests sent under its tag.
 */
public final class TcpRequestDisposable implements Disposable {
    public final short sid;
    public final short cid;
    public final String tag;
    public final ObservableEmitter emitter;
    /**
     * Volatile, so isDisposed on any thread sees a dispose made on another.
     */
    public volatile boolean disposed = false;

    public TcpRequestDisposable(short sid, short cid, String tag, ObservableEmitter emitter) {
        this.sid = sid;
        this.cid = cid;
        this.tag = tag;
        this.emitter = emitter;
    }

    @Override
    public void dispose() {
        // Repeated dispose calls cancel the tag only on the first call.
        if (!disposed) {
            disposed = true;
            TcpHelper.getInstance().cancel(tag);
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
