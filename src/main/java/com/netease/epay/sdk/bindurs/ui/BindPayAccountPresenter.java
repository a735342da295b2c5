/*
 * Adds an agreement gate to the base binding flow: binding goes ahead only if the view reports its
 * checkbox as checked, otherwise the view shows a tip.
 */
package com.netease.epay.sdk.bindurs.ui;

public class BindPayAccountPresenter extends BindAccountPresenter<BindPayAccountPresenter.PayAccountView> {

    BindPayAccountPresenter(PayAccountView view) {
        super(view);
    }

    @Override
    void bindUrsAccount(String account) {
        // If the view has already been garbage-collected, this reports an internal error instead
        // of binding.
        if (viewRef.get() == null) {
            onInternalError();
            return;
        }

        if (viewRef.get().isAgreeChecked()) {
            super.bindUrsAccount(account);
        } else {
            viewRef.get().showAgreementTip();
        }
    }

    /**
     * Extends the base view contract with the checkbox query and the tip.
     */
    interface PayAccountView extends BindAccountPresenter.BindAccountView {
        boolean isAgreeChecked();
        void showAgreementTip();
    }

}
