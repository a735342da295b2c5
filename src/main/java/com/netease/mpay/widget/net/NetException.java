/*
 * An exception carrying a numeric error code and a detail string, with helpers that map the code
 * to a readable prefix and classify it as recoverable or retryable.
 */
package com.netease.mpay.widget.net;

public final class NetException extends Exception {

    private int errorCode;
    private String detail;

    public NetException(int code, String errorString) {
        // The exception message holds only the code; the detail is added by getErrorMessage.
        super("Error Code: " + code);
        errorCode = code;
        detail = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        String errorString = "Unknown error: ";
        // Code 3 with detail "timeout" gives "Server read error: timeout"; codes 6 and 8 share one
        // prefix, and an unlisted code such as 7 keeps "Unknown error: ".
        switch (errorCode) {
            case 3:
                errorString = "Server read error: ";
                break;
            case 1:
                errorString = "Unsupported parameter encoding: ";
                break;
            case 5:
                errorString = "Request method not allowed: ";
                break;
            case 4:
                errorString = "Client protocol error: ";
                break;
            case 2:
                errorString = "Server error: ";
                break;
            case 6:
            case 8:
                errorString = "No peer certificate: ";
                break;
            case 11:
                errorString = "network not connected : ";
                break;
            case 10:
                errorString = "Switch to mobile network error: ";
                break;
            case 9:
                errorString = "Illegal paramters";
                break;
            default:
                break;
        }
        return errorString + detail;
    }

    public boolean isRecoverable() {
        // Code 11 is the only unrecoverable code.
        return !(11 == errorCode);
    }

    public final static class ErrorCodes {

        public static boolean isRetryableCode(int errorCode) {
            // Independent of isRecoverable: code 2 is recoverable yet not retryable.
            return 3 == errorCode || 6 == errorCode
                    || 8 == errorCode;
        }
    }
}
