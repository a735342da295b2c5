/*
 * Abstract base for one step of a multi-step login. The constructor fixes the app id, secret and
 * request code; init attaches the activity, app name and channel; setSession records the session
 * id and account reached so far. Subclasses supply the step number, handle a response message, and
 * decide whether an error is retried or reported through onFailure.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.config.model.Account;
import com.netease.mpay.task.base.ResultCallback2;

public abstract class LoginStep {
    Activity activity;
    String appName;
    String channel;
    String sessionId;
    Account account;
    String appId;
    String appSecret;
    Integer requestCode;

    LoginStep(String appId, String appSecret, Integer code) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.requestCode = code;
    }

    abstract int getStep();

    void init(Activity activity, String appName, String channel) {
        this.activity = activity;
        this.appName = appName;
        this.channel = channel;
    }

    abstract void process(String responseMessage);

    void setSession(String sessionId, Account account) {
        this.sessionId = sessionId;
        this.account = account;
    }

    abstract boolean shouldRetry(ResultCallback2.ErrorCode errorCode, String errorMessage);

    abstract void onFailure(ResultCallback2.ErrorCode errorCode, String errorMessage);
}
