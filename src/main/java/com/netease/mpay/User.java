package com.netease.mpay;

import com.netease.mpay.config.model.Account;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.server.response.LoginStateResponse;

/**
 * The logged-in user handed to the game: device, user id and token, and the login type.
 */
public class User {
    public String deviceId;
    public String uid;
    public String token;
    public int loginType;
    public boolean realnameSet;

    public User(LoginSuccessResult result) {
        this.deviceId = result.deviceId;
        this.uid = result.uid;
        this.token = result.token;
        this.loginType = result.loginType;
        this.realnameSet = result.isRealnameSet;
    }

    public User(String deviceId, Account account) {
        this.deviceId = deviceId;
        if (account != null) {
            this.uid = account.uid;
            this.token = account.token;
            this.loginType = account.loginType;
            this.realnameSet = account.realnameSet;
        }
    }

    public User(String deviceId, LoginStateResponse response) {
        this.deviceId = deviceId;
        if (response != null) {
            this.uid = response.uid;
            this.token = response.token;
            this.loginType = response.loginType;
        }
    }
}
