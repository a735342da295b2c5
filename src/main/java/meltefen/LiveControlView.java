/*
 * View contract for the live flow. onProgress takes elapsed and total seconds, and Rx disposables
 * are handed to the view.
 */
package meltefen;

import io.reactivex.disposables.Disposable;

public interface LiveControlView {

    void submitCertify();

    void onAuthSuccess();

    void onFinish();

    void onProgress(int currentInSecond,int allInSecond);

    void showLoading();

    void hideLoading();

    void showError(String message, String code);

    void trackSubscription(Disposable subscribe);

    void addDisposable(Disposable disposable);
}
