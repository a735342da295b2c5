/*
 * Sends an SMS code for an account through the URS service while the bound view shows a loading
 * state. The handler built from the view's activity is registered with ApiProxyManager just before
 * the proxy is used to send. On success loading is hidden and the caller's callback runs. On error
 * loading is hidden and the error goes to UrsErrorHelper. The view is reached only through a weak
 * reference, so each callback reads it again and allows for it being gone.
 */
package com.netease.epay.sdk.bindurs.ui;

import com.netease.epay.sdk.base.api.ApiProxyManager;
import com.netease.epay.sdk.base.api.IUrsService;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epaysdk.sac.urs.UrsErrorHelper;
import com.netease.epaysdk.sac.util.EpayUrsUtil;

import java.lang.ref.WeakReference;

/**
 *
 * @param <V> 实现了loading ui的
 */
public class SmsSender<V extends BindAccountPresenter.BindAccountView> {

    /**
     * Held weakly, so a pending request does not keep the view alive; get() may return null by the
     * time any callback runs.
     */
    protected final WeakReference<V> viewRef;

    private SmsSender(WeakReference<V> ref) {
        this.viewRef = ref;
    }

    public static <V> SmsSender of(WeakReference<V> viewRef) {
        return new SmsSender(viewRef);
    }

    interface SmsCallback {
        void onSuccess();
    }

    void sendSms(String accountId, SmsCallback callback) {
        if (viewRef.get() != null)
            viewRef.get().showLoading();

        // Dereferences the view without a null check, unlike the showLoading call above, so it
        // needs the view still alive.
        ApiProxyManager.get().register(IUrsService.class, EpayUrsUtil.getUrsHandlerInstance(viewRef.get().getActivity()));
        ApiProxyManager.get().visit(IUrsService.class).sendSms(accountId, new IUrsService.Callback() {

            @Override
            public void onSmsSuccess() {
                if (viewRef != null && viewRef.get() != null)
                    viewRef.get().hideLoading();
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onLoginSuccess(UserCredentialsInternal userCredentials) {
                // empty
            }

            @Override
            public void onError(String returnUrl, Object message) {
                if (viewRef.get() != null)
                    viewRef.get().hideLoading();
                // String.valueOf turns a null returnUrl into the text "null", and the activity
                // passed is null once the view has been released.
                UrsErrorHelper.handle(viewRef.get() == null ? null : viewRef.get().getActivity(), String.valueOf(returnUrl), message);
            }

        });
    }


}
