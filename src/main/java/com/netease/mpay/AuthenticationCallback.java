package com.netease.mpay;

/**
 * The game's listener for a login started through MpayApi. Every event has an empty default, so a
 * listener overrides only what it handles.
 */
public abstract class AuthenticationCallback {

    /**
     * How the last login went: its login type and whether it was a token login.
     */
    public static class LoginData {
        public int lastLoginType;
        public boolean isTokenLogin;
    }

    public void onLoginSuccess(User user) {
    }

    public void onGuestBindSuccess(User user) {
    }

    /**
     * @param channel 1 when a login was tried (loginData tells which), 2 when the user cancelled
     */
    public void onLoginFailed(int channel, String errorMsg, LoginData loginData) {
    }

    public void onLogout(String errorMsg, boolean restart) {
    }

    public void onCheckResult(boolean verified, boolean canCalc) {
    }

    public void onDialogFinish() {
    }

    public void onAASLeftTime(boolean newVerify, long leftSecond) {
    }

    public void onReachAASTimeout() {
    }

    public void onRealNameVerified() {
    }
}
