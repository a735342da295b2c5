/*
 * Observes one check of the real-name state and either repeats the full check-and-open flow or
 * reports a failure. onNext ignores the JSON it gets and calls
 * RealNameInterceptor.checkAuthAndOpenLive with the same activity, error handler and onAuthorized
 * runnable. onError stores a fixed message in errorHandler.message and then runs errorHandler.
 * Subscription and completion do nothing.
 */
package meltefen;

import android.app.Activity;

import com.netease.cc.common.log.CLog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public final class RealNameAuthObserver implements Observer<JSONObject> {
    public final Activity activity;
    public final PlaceholderTask errorHandler;
    public final Runnable onAuthorized;

    public RealNameAuthObserver(Activity activity, PlaceholderTask errorHandler, Runnable onAuthorized) {
        this.activity = activity;
        this.errorHandler = errorHandler;
        this.onAuthorized = onAuthorized;
    }

    @Override // io.reactivex.Observer
    public void onSubscribe(Disposable d) {
    }

    @Override // io.reactivex.Observer
    public void onComplete() {
    }

    @Override // io.reactivex.Observer
    public void onError(Throwable e) {
        CLog.e("TAG_REAL_NAME", "checkAuthAndOpenLive checkAuthState onError");
        this.errorHandler.message = "检查实名状态超时，请重试";
        this.errorHandler.run();
    }

    @Override // io.reactivex.Observer
    public void onNext(JSONObject t) {
        CLog.i("TAG_REAL_NAME", "checkAuthAndOpenLive checkAuthState onNext");
        RealNameInterceptor.checkAuthAndOpenLive(this.activity, this.errorHandler, this.onAuthorized);
    }
}
