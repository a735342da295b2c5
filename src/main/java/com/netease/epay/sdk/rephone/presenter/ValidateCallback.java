/*
 * On a successful validation, has the presenter send a phone auth code to args[0]. It passes
 * itself into NextStepCallback so the later step reuses the same presenter and args.
 */
package com.netease.epay.sdk.rephone.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;

class ValidateCallback extends NetCallback<Object> {
    final BindNewPhonePresenter presenter;
    final String[] args;

    ValidateCallback(BindNewPhonePresenter presenter, String[] args) {
        this.presenter = presenter;
        this.args = args;
    }

    @Override
    public void success(FragmentActivity activity, Object result) {

        presenter.sendPhoneAuthCode(args[0], new NextStepCallback(this));
    }

}
