/*
 * RxJava observer that passes each integer it receives to the bind-phone fragment's
 * onCountDownTick. It ignores errors and completion, so the fragment only ever sees the ticks.
 */
package meltefen;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthBindPhoneFragment;

import io.reactivex.observers.DisposableObserver;

public class BindPhoneObserver extends DisposableObserver<Integer> {
    public final AuthBindPhoneFragment fragment;

    public BindPhoneObserver(AuthBindPhoneFragment authBindPhoneFragment) {
        this.fragment = authBindPhoneFragment;
    }

    public void onNext(Integer count) {
        AuthBindPhoneFragment.onCountDownTick(this.fragment, count);
    }

    public void onError(Throwable th) {
    }

    public void onComplete() {
    }
}
