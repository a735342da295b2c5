/*
 * Gives the bind screens an IUrsService that does URS SMS sending and SMS login by posting to the
 * wallet server through HttpClient, on behalf of one FragmentActivity. Each call builds a base
 * JSON with JsonBuilder, adds the URS fields and starts a request. Success and unhandled failures
 * go back to the caller's IUrsService Callback. SMS login turns the server's answer into
 * UserCredentialsInternal of login type ACCOUNT.
 */
package com.netease.epaysdk.sac.util;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.api.IUrsService;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * The URS account service for the bind screens: it sends the SMS code and logs in with it through
 * the wallet server, on behalf of the given screen.
 */
public class EpayUrsUtil {

    /**
     * Returns a new handler on each call; nothing is cached, so each handler keeps the activity it
     * was given.
     */
    public static IUrsService getUrsHandlerInstance(FragmentActivity activity) {
        return new UrsHandler(activity);
    }

    /** The server's answer to an SMS login: the URS session of the account. */
    static class UrsLoginResp {
        String ssn;
        String loginId;
    }

    private static class UrsHandler implements IUrsService {
        /**
         * Passed to every HttpClient request as the host screen; the NetCallback methods get an
         * activity argument of their own.
         */
        private final FragmentActivity activity;

        UrsHandler(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void sendSms(String account, Callback callback) {
            JSONObject json = new JsonBuilder().build();
            LogicUtil.jsonPut(json, "ursAccount", account);
            HttpClient.startRequest("urs_send_sms.htm", json, false, activity, new NetCallback<Object>() {
                @Override
                public void success(FragmentActivity activity, Object result) {
                    // Only the fact of success is reported; the result object is not passed on.
                    callback.onSmsSuccess();
                }

                @Override
                public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                    // Failures that reach onUnhandledFail are handed to the caller as retcode and
                    // retdesc.
                    callback.onError(response.retcode, response.retdesc);
                }
            }, false);
        }

        @Override
        public void smsLogin(String mobile, String smsCode, Callback callback) {
            JSONObject json = new JsonBuilder().build();
            // The mobile number goes under the same ursAccount key that sendSms uses for the
            // account.
            LogicUtil.jsonPut(json, "ursAccount", mobile);
            LogicUtil.jsonPut(json, "smsCode", smsCode);
            HttpClient.startRequest("urs_sms_login.htm", json, false, activity, new NetCallback<UrsLoginResp>() {
                @Override
                public void success(FragmentActivity activity, UrsLoginResp result) {
                    UserCredentialsInternal credentials = new UserCredentialsInternal(UserCredentialsInternal.LoginType.ACCOUNT);
                    // A null result still yields credentials: ssn becomes null and loginId falls
                    // back to the mobile argument. With a result present, its loginId is used as
                    // it is, even when empty.
                    credentials.ssn = result == null ? null : result.ssn;
                    credentials.loginId = result == null ? mobile : result.loginId;
                    callback.onLoginSuccess(credentials);
                }

                @Override
                public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                    callback.onError(response.retcode, response.retdesc);
                }
            }, false);
        }
    }
}
