/*
 * Reads type and ursAccount from the request JSON when built, and in start routes to one of three
 * paths that all end in one IUrsService callback, which closes the controller through
 * exitByCallBack. The SMS paths go through the URS handler from EpayUrsUtil. The password path
 * posts urs_pwd_login.htm itself and feeds the answer into the same callback, so each path ends in
 * one ControllerResult. A null or unknown type exits at once with error FC0302.
 */
package com.netease.epay.sdk.bindurs;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.api.IUrsService;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epaysdk.sac.util.EpayUrsUtil;

import org.json.JSONObject;

/**
 * "verifyUrs": proves the URS account of a risk challenge, with no page of its own. type "ursPwd"
 * logs in with the account's password, "ursSmsSend" sends the account an SMS code, "ursSms" logs
 * in with that code; a login's result carries the account's loginId and loginToken (its session).
 */
public class VerifyUrsController extends BaseController {
    private final String type;
    private final String ursAccount;

    public VerifyUrsController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        // A missing key gives null, and a null json leaves both fields null, which start sends to
        // the error exit.
        type = json == null ? null : json.optString("type", null);
        ursAccount = json == null ? null : json.optString("ursAccount", null);
    }

    @Override
    public void start(Context context) {
        super.start(context);
        // Any other context passes a null activity to the URS handler and to HttpClient.
        FragmentActivity activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        IUrsService.Callback urs = new IUrsService.Callback() {
            @Override
            public void onSmsSuccess() {
                exitByCallBack(new ControllerResult(ErrorConstant.SUCCESS, null));
            }

            @Override
            public void onLoginSuccess(UserCredentialsInternal user) {
                JSONObject login = new JSONObject();
                LogicUtil.jsonPut(login, "loginId", user.loginId);
                // The session goes out as loginToken, taken from the credential's ssn.
                LogicUtil.jsonPut(login, "loginToken", user.ssn);
                exitByCallBack(new ControllerResult(ErrorConstant.SUCCESS, null, login, null));
            }

            @Override
            public void onError(String errorCode, Object errorMsg) {
                // String.valueOf turns a null message into "null" rather than failing.
                exitByCallBack(new ControllerResult(errorCode, String.valueOf(errorMsg)));
            }
        };
        if ("ursSmsSend".equals(type)) {
            EpayUrsUtil.getUrsHandlerInstance(activity).sendSms(ursAccount, urs);
        } else if ("ursSms".equals(type)) {
            // The code is read from the same request JSON; json is non-null here, since type came
            // from it.
            EpayUrsUtil.getUrsHandlerInstance(activity).smsLogin(ursAccount, json.optString("code"), urs);
        } else if ("ursPwd".equals(type)) {
            JSONObject params = new JsonBuilder().build();
            LogicUtil.jsonPut(params, "ursAccount", ursAccount);
            LogicUtil.jsonPut(params, "password", json.optString("password"));
            HttpClient.startRequest("urs_pwd_login.htm", params, false, activity, new NetCallback<UrsLogin>() {
                @Override
                public void success(FragmentActivity fa, UrsLogin result) {
                    UserCredentialsInternal user = new UserCredentialsInternal(UserCredentialsInternal.LoginType.ACCOUNT);
                    // With a null result the typed account is used as loginId and ssn stays null,
                    // yet the login is still reported as success.
                    user.loginId = result == null ? ursAccount : result.loginId;
                    user.ssn = result == null ? null : result.ssn;
                    urs.onLoginSuccess(user);
                }

                @Override
                public void onUnhandledFail(FragmentActivity fa, NewBaseResponse response) {
                    // Default failure handling runs first, then the controller ends with the
                    // server's retcode and retdesc.
                    super.onUnhandledFail(fa, response);
                    urs.onError(response.retcode, response.retdesc);
                }
            }, true);
        } else {
            exitByCallBack(new ControllerResult("FC0302", "SDK内部出现错误退出"));
        }
    }

    /** The server's answer to a URS login: the account and its session. */
    static class UrsLogin {
        String loginId;
        String ssn;
    }
}
