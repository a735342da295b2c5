package com.netease.epay.sdk;

/**
 * SDK-wide hooks.
 */
public class Constants {
    public interface ExitCallback {
        void callback(String code, String msg);
    }

    /** Ends the SDK with the code given; "000000" is success. */
    public static ExitCallback EXIT_CALLBACK = (code, msg) -> {
        if (com.netease.epay.sdk.base.error.ErrorConstant.SUCCESS.equals(code)) {
            ExitUtil.successCallback();
        } else {
            ExitUtil.failCallback(code, msg);
        }
    };
}
