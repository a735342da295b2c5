// Stand-in for the Battle.net mobile auth SDK (private vendor AAR, not on Maven Central): an error of the login.
package com.blizzard.mobile.auth.error;

public class BlzMobileAuthError {
    private final int code;
    private final String message;

    public BlzMobileAuthError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
