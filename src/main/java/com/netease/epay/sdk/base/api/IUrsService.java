package com.netease.epay.sdk.base.api;

import com.netease.epay.sdk.base.core.UserCredentialsInternal;

/**
 * The URS account service the bind screens use: an SMS code to a mobile or account, and a login
 * with that code.
 */
public interface IUrsService {

    void sendSms(String account, Callback callback);

    void smsLogin(String mobile, String smsCode, Callback callback);

    interface Callback {
        void onSmsSuccess();

        void onLoginSuccess(UserCredentialsInternal userCredentials);

        void onError(String errorCode, Object errorMsg);
    }
}
