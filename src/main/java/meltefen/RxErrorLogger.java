/*
 * RxJava error consumer that logs each throwable as a warning under "TAG_RX2" and does not rethrow
 * it.
 */
package meltefen;

import com.netease.cc.common.log.Log;

import io.reactivex.functions.Consumer;

public final class RxErrorLogger implements Consumer<Throwable> {
    public RxErrorLogger() {
    }

    public void accept(Throwable th) {
        Log.w("TAG_RX2", "ErrorHandler:" + th);
    }
}
