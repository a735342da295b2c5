package com.netease.mpay.codescanner;

import com.netease.mpay.User;

/**
 * What the game allows a scanned code to do (log in on the PC, pay an order) and, when it wants
 * to handle them itself, where a scanned order or a login done from a code is handed.
 */
public class QrScannerOptions {
    public interface InnerOptionsCallback {
        void onFetchOrder(String uid, String dataId, String token);

        void onLoginSuccess(User user);
    }

    private final boolean allowLogin;
    private final boolean allowPay;
    private final InnerOptionsCallback callback;

    public QrScannerOptions(boolean allowLogin, boolean allowPay, InnerOptionsCallback callback) {
        this.allowLogin = allowLogin;
        this.allowPay = allowPay;
        this.callback = callback;
    }

    public boolean isAllowLogin() {
        return allowLogin;
    }

    public boolean isAllowPay() {
        return allowPay;
    }

    public boolean hasFetchOrderCallback() {
        return callback != null;
    }

    public boolean hasLoginCallback() {
        return callback != null;
    }

    public InnerOptionsCallback getInnerOptionsCallback() {
        return callback;
    }
}
