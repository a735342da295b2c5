package com.netease.mpay.server;

/**
 * Codes of the mpay server that the SDK reads and sends.
 */
public class LoginMethodCodes {

    /**
     * What a scanned login offers (bits of the scan's login_method): remembering the login on the
     * other device, and whether that choice starts checked.
     */
    public static final LoginMethod REMEMBER_LOGIN = new LoginMethod(1, 2);

    public static class LoginMethod {
        private final int supportedBit;
        private final int checkedBit;

        LoginMethod(int supportedBit, int checkedBit) {
            this.supportedBit = supportedBit;
            this.checkedBit = checkedBit;
        }

        public boolean isSupported(int loginMethod) {
            return (loginMethod & supportedBit) != 0;
        }

        public boolean isDefaultChecked(int loginMethod) {
            return isSupported(loginMethod) && (loginMethod & checkedBit) != 0;
        }
    }

    /**
     * How a sign (password-free pay) method is completed: a page to open or a code to scan.
     */
    public enum PayType {
        URL("url"),
        QR_CODE("qrcode"),
        UN_KNOWN("");

        private final String value;

        PayType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * An unknown or missing value gives UN_KNOWN.
         */
        public static PayType parse(String value) {
            for (PayType type : values()) {
                if (type != UN_KNOWN && type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return UN_KNOWN;
        }
    }

    /**
     * The app_mode the server is told: debug or release builds of the game.
     */
    public static class ServerModeNames {
        public static String toModeName(boolean debug) {
            return debug ? "debug" : "release";
        }
    }

    /**
     * Whether a failed request's code says the login itself can't go on: the SDK's own code for a
     * login it refused before asking the server.
     */
    public static boolean isLoginError(int code) {
        return code == 1306;
    }

    /**
     * Whether an HTTP status carries a usable answer (2xx).
     */
    public static boolean isValidCode(int httpCode) {
        return httpCode >= 200 && httpCode < 300;
    }

    /**
     * Whether a failure code is the client's own rather than the server's answer: a network or
     * read failure, an unknown answer (negative codes) or a check that failed before sending
     * (1306, ServerError.ReservedCodeException).
     */
    public static boolean isClientError(int code) {
        return code < 0 || code == 1306;
    }

    /**
     * The login_for value the server is told for a login method; the callers hand the method's
     * code, which is sent as it is (an absent one as empty).
     */
    public static String toLoginFor(String loginMethod) {
        return loginMethod == null ? "" : loginMethod;
    }

    /**
     * The service-rule status of the game's login config (LoginConfig.serviceRuleStatus) tells
     * whether the login page may ask for the rules' agreement in a dialog; otherwise the player
     * ticks the agreement box himself.
     */
    public static final RuleStatus checker = new RuleStatus();

    public static class RuleStatus {
        public boolean isSupported(int serviceRuleStatus) {
            return serviceRuleStatus > 0;
        }
    }
}
