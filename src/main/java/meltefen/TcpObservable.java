/*
 * Turns one TCP request into an Observable of JSONObject. On subscribe it sends the module, type,
 * subtype and params through TcpHelper. A TcpEmitterHandler emits the reply or a timeout error. It
 * then attaches a TcpRequestDisposable built from the same module, type and subtype to the
 * emitter.
 */
package meltefen;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Map;

import org.json.JSONObject;

public final class TcpObservable implements ObservableOnSubscribe<JSONObject> {
    public final boolean isAsync;
    public final String module;
    public final Map params;
    public final short subType;
    public final short type;

    public TcpObservable(String module, short type, short subType, Map params, boolean isAsync) {
        this.module = module;
        this.type = type;
        this.subType = subType;
        this.params = params;
        this.isAsync = isAsync;
    }

    @Override
    public void subscribe(ObservableEmitter<JSONObject> observableEmitter) throws Exception {
        TcpHelper.getInstance().send(this.module, this.type, this.subType, JsonData.obtain(this.params), true, this.isAsync, new TcpEmitterHandler(this, observableEmitter));
        // Disposing the subscription runs this TcpRequestDisposable, which is given the same
        // identifiers as the send.
        observableEmitter.setDisposable(new TcpRequestDisposable(this.type, this.subType, this.module, observableEmitter));
    }
}
