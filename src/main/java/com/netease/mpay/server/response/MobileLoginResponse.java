package com.netease.mpay.server.response;

/**
 * How a mobile number may log in: whether it is registered, and whether the server forces or
 * prefers the SMS code over the password.
 */
public class MobileLoginResponse extends BaseResponse {
    public boolean registered;
    public boolean forceSms;
    public boolean preferSms;

    public MobileLoginResponse(boolean registered, boolean forceSms, boolean preferSms) {
        this.registered = registered;
        this.forceSms = forceSms;
        this.preferSms = preferSms;
    }
}
