/*
 * Routes the outcome of a login that an SDK operation needed first back to that operation's own
 * callback. Each handler supplies three things: handleFailure, which says what to report when that
 * login does not complete; needsAuthentication; and getCallback, the AuthenticationCallback handed
 * to the login flow. DefaultResultHandler turns dialog finish, login failure, logout and
 * onReachAASTimeout into handleFailure and ignores every other event. Its subclasses only choose
 * the failure value sent to their own callback. AuthenticationResultHandler passes the caller's
 * callback through unchanged, while BackgroundAuthResultHandler wraps its callback, reports
 * success as well as failure, and asks for no authentication.
 */
package com.netease.mpay;

import com.netease.mpay.realname.AgeResult;
import com.netease.mpay.config.model.Account;

public interface LoginResultHandler {
    /**
     * errorMsg is an empty string when the triggering event carries no message, such as dialog
     * finish, logout or timeout.
     */
    void handleFailure(String errorMsg);

    boolean needsAuthentication();

    AuthenticationCallback getCallback();

    /**
     * Subclasses implement only handleFailure; authentication is always requested.
     */
    public abstract class DefaultResultHandler implements LoginResultHandler {
        @Override
        public boolean needsAuthentication() {
            return true;
        }

        @Override
        public AuthenticationCallback getCallback() {
            // Builds a new callback on every call. Success, guest bind, check result, AAS left
            // time and real-name verification do nothing here.
            return new AuthenticationCallback() {
                @Override
                public void onCheckResult(boolean verified, boolean canCalc) {
                }

                @Override
                public void onDialogFinish() {
                    handleFailure("");
                }

                @Override
                public void onLoginFailed(int channel, String errorMsg, LoginData loginData) {
                    // Only this event forwards a message; channel and loginData are dropped.
                    handleFailure(errorMsg);
                }

                @Override
                public void onLogout(String errorMsg, boolean restart) {
                    handleFailure("");
                }

                @Override
                public void onGuestBindSuccess(User user) {
                }

                @Override
                public void onLoginSuccess(User user) {
                }

                @Override
                public void onAASLeftTime(boolean newVerify, long leftSecond) {
                }

                @Override
                public void onReachAASTimeout() {
                    handleFailure("");
                }

                @Override
                public void onRealNameVerified() {
                }
            };
        }
    }

    /**
     * Hands the login flow the caller's own callback, which may be null. A failure is routed
     * through SdkContext.notifyLoginFailed rather than calling the callback directly, and nothing
     * is sent if the callback is null.
     */
    class AuthenticationResultHandler implements LoginResultHandler {
        private final AuthenticationCallback callback;

        AuthenticationResultHandler(AuthenticationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleFailure(String errorMsg) {
            if (callback != null) {
                SdkContext.getInstance().notifyLoginFailed(callback);
            }
        }

        @Override
        public boolean needsAuthentication() {
            return true;
        }

        @Override
        public AuthenticationCallback getCallback() {
            return callback;
        }
    }

    /**
     * Asks for no authentication and reports through BackgroundAuthenticationCallback's two
     * methods, onLoginFail and onLoginSuccess.
     */
    class BackgroundAuthResultHandler implements LoginResultHandler {
        private final BackgroundAuthenticationCallback callback;

        public BackgroundAuthResultHandler(BackgroundAuthenticationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleFailure(String errorMsg) {
            if (callback != null) {
                callback.onLoginFail(errorMsg);
            }
        }

        @Override
        public boolean needsAuthentication() {
            return false;
        }

        @Override
        public AuthenticationCallback getCallback() {
            return new AuthenticationCallback() {
                @Override
                public void onCheckResult(boolean verified, boolean canCalc) {
                }

                @Override
                public void onDialogFinish() {
                    if (callback != null) {
                        callback.onLoginFail("");
                    }
                }

                @Override
                public void onLoginFailed(int channel, String errorMsg, LoginData loginData) {
                    if (callback != null) {
                        callback.onLoginFail(errorMsg);
                    }
                }

                @Override
                public void onLogout(String errorMsg, boolean restart) {
                    if (callback != null) {
                        callback.onLoginFail("");
                    }
                }

                // Guest bind and normal login are both reported as onLoginSuccess with the user.
                @Override
                public void onGuestBindSuccess(User user) {
                    if (callback != null) {
                        callback.onLoginSuccess(user);
                    }
                }

                @Override
                public void onLoginSuccess(User user) {
                    if (callback != null) {
                        callback.onLoginSuccess(user);
                    }
                }

                @Override
                public void onAASLeftTime(boolean newVerify, long leftSecond) {
                }

                @Override
                public void onReachAASTimeout() {
                    if (callback != null) {
                        callback.onLoginFail("");
                    }
                }

                // Real-name verification is reported here as onLoginFail with an empty message,
                // whereas DefaultResultHandler ignores it.
                @Override
                public void onRealNameVerified() {
                    if (callback != null) {
                        callback.onLoginFail("");
                    }
                }
            };
        }
    }

    /**
     * Even on failure this reports onFinish with a User built from the stored id and account, not
     * an error.
     */
    class MobileBindResultHandler extends DefaultResultHandler {
        private String userId;
        private Account userInfo;
        private MobileBindCallback callback;

        MobileBindResultHandler(String userId, Account userInfo, MobileBindCallback callback) {
            this.userId = userId;
            this.userInfo = userInfo;
            this.callback = callback;
        }

        @Override
        public void handleFailure(String errorMsg) {
            if (callback != null) {
                callback.onFinish(new User(userId, userInfo));
            }
        }
    }

    /**
     * Any failure becomes onFinish(4, PaymentResult.USER_CANCEL), whatever the message.
     */
    class PaymentResultHandler extends DefaultResultHandler {
        private PaymentCallback callback;

        PaymentResultHandler(PaymentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleFailure(String errorMsg) {
            if (callback != null) {
                callback.onFinish(4, PaymentResult.USER_CANCEL);
            }
        }
    }

    /**
     * Any failure becomes onFinish(999); the message is dropped.
     */
    class QrCodeScanResultHandler extends DefaultResultHandler {
        private QrCodeScannerCallback callback;

        QrCodeScanResultHandler(QrCodeScannerCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleFailure(String errorMsg) {
            if (callback != null) {
                callback.onFinish(999);
            }
        }
    }

    /**
     * Any failure becomes onFinish(2); the message is dropped.
     */
    class SignPayResultHandler extends DefaultResultHandler {
        private SignPayChannelCallback callback;

        SignPayResultHandler(SignPayChannelCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleFailure(String errorMsg) {
            if (callback != null) {
                callback.onFinish(2);
            }
        }
    }

    /**
     * Any failure is reported as onFailure(2, "NETWORK_ERROR"), whatever actually went wrong.
     */
    class UserTicketResultHandler extends DefaultResultHandler {
        private UserTicketCallback callback;

        UserTicketResultHandler(UserTicketCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleFailure(String errorMsg) {
            if (callback != null) {
                callback.onFailure(2, "NETWORK_ERROR");
            }
        }
    }

    /**
     * A failed login before exit still calls onExit.
     */
    class ExitResultHandler extends DefaultResultHandler {
        private ExitCallback callback;

        ExitResultHandler(ExitCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleFailure(String errorMsg) {
            if (callback != null) {
                callback.onExit();
            }
        }
    }

    /**
     * Any failure becomes onFinish(999); the message is dropped.
     */
    class SetRealnameResultHandler extends DefaultResultHandler {
        private SetRealnameCallback callback;

        SetRealnameResultHandler(SetRealnameCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleFailure(String errorMsg) {
            if (callback != null) {
                callback.onFinish(999);
            }
        }
    }

    /**
     * The only DefaultResultHandler subclass that passes errorMsg through, tagged
     * RESULT_NETWORK_ERROR.
     */
    class RealnameAgeResultHandler extends DefaultResultHandler {
        private RealnameDetectAgeCallback callback;

        RealnameAgeResultHandler(RealnameDetectAgeCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleFailure(String errorMsg) {
            if (callback != null) {
                callback.onError(AgeResult.RESULT_NETWORK_ERROR, errorMsg);
            }
        }
    }
}
