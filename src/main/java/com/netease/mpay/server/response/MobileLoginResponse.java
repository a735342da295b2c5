package com.netease.mpay.server.response;

/**
 * How a mobile number may log in: whether it is registered, whether the server forces or prefers
 * the SMS code over the password, and whether its service rules are accepted.
 */
public class MobileLoginResponse extends BaseResponse {
    public boolean registered;
    public boolean forceSms;
    public boolean preferSms;
    /** Whether the number's owner has accepted the mobile service rules already. */
    public boolean serviceRuleAccepted;

    public MobileLoginResponse(boolean registered, boolean forceSms, boolean preferSms) {
        this.registered = registered;
        this.forceSms = forceSms;
        this.preferSms = preferSms;
    }
}
