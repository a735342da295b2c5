/*
 * Asks the user to set a password for params.clientUsername, then binds it with PhoneBindTask2
 * using params.token. Errors go to handleLoginError against params.uid. On success, a flow that
 * came from LOGIN continues with the uid's account; any other origin falls back to goBack. goBack,
 * which the view's onLoading also reaches, continues with the uid only for a LOGIN flow without
 * forceSetPass. Otherwise it dispatches a ReloadIntent, so a forced password step cannot be left
 * by going back into the account.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.intent.ReloadIntent;
import com.netease.mpay.intent.SmsPreferIntent;
import com.netease.mpay.intent.TokenLoginIntent;
import com.netease.mpay.task.PhoneBindTask2;
import com.netease.mpay.view.login.MobileSetPassPresenter;

public class StepVerifyPresenter extends BaseLoginActivity<TokenLoginIntent> {
    public StepVerifyPresenter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected TokenLoginIntent createArgs(Intent intent) {
        return new TokenLoginIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new MobileSetPassPresenter(
                activity,
                params.clientUsername,
                new MobileSetPassPresenter.Callback2() {
                    @Override
                    public void onMessage(String message) {
                        toast(message);
                    }

                    @Override
                    public void onDismiss() {
                        closeActivity();
                    }

                    @Override
                    public void onLoading() {
                        goBack();
                    }

                    @Override
                    public void onSetPassword(String password) {
                        PhoneBindTask2 task = new PhoneBindTask2(
                                activity,
                                params.getGameId(),
                                params.getChannel(),
                                params.token,
                                password,
                                new ResultCallback2<Void>() {
                                    @Override
                                    public void onError(ResultCallback2.ErrorCode errorCode, String errorMsg) {
                                        // The error is reported against params.uid even though the
                                        // task was given params.token.
                                        handleLoginError(errorCode, errorMsg, params.uid);
                                    }

                                    @Override
                                    public void onSuccess(Void response) {
                                        // After a successful set, a LOGIN flow continues with the
                                        // uid whatever forceSetPass says, since the password now
                                        // exists. Any other origin calls goBack, which fails its
                                        // LOGIN check and dispatches a ReloadIntent.
                                        switch (params.mobileLoginFrom) {
                                            case LOGIN:
                                                params.onAccountSelected(activity, params.uid);
                                                break;
                                            default:
                                                goBack();
                                        }

                                    }
                                }
                        );
                        task.execute();
                    }
                }
        ).show();
    }

    @Override
    public void goBack() {
        // For example, coming from LOGIN with forceSetPass true gives a ReloadIntent, while coming
        // from LOGIN with forceSetPass false continues with params.uid.
        if (SmsPreferIntent.MobileLoginFrom.LOGIN == params.mobileLoginFrom && !params.forceSetPass) {
            params.onAccountSelected(activity, params.uid);
        } else {
            params.dispatchResult(activity, new ReloadIntent());
        }
    }
}
