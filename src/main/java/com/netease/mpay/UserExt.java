/*
 * Extends User with a displayName taken from the login result's client username or, for a
 * login-state response, its channel name.
 */
package com.netease.mpay;

import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.server.response.LoginStateResponse;

public class UserExt extends User {
    public String displayName;

    public UserExt(LoginSuccessResult loginResult) {
        super(loginResult);
        displayName = loginResult.clientUsername;
    }

    public UserExt(String kid, LoginStateResponse loginStateResponse) {
        super(kid, loginStateResponse);
        displayName = loginStateResponse.channelName;
    }
}
