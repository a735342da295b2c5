package com.netease.epay.sdk.base.core;

import com.netease.epay.sdk.ExitUtil;

/**
 * Ends the SDK from a screen that has no controller at hand.
 */
public class SdkExitKeeper {
    public static void callExitFailed(String code, String msg) {
        ExitUtil.failCallback(code, msg);
    }

    public static void callExitSucc(String code, String msg) {
        ExitUtil.successCallback();
    }
}
