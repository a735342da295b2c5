package com.netease.mpay;

/**
 * How an order ended, as the game's PaymentCallback is told, with the code and message that
 * statistics report for it.
 */
public enum PaymentResult {
    SUCCESS(0, "success"),
    USER_CANCEL(1, "user cancel"),
    USER_LOGOUT(2, "user logout"),
    ORDER_ERROR(3, "order error"),
    PAY_CHANNEL_ERROR(4, "pay channel error"),
    PAY_CHANNEL_UNKNOWN(5, "pay channel result unknown");

    private final int code;
    private final String message;

    PaymentResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return this == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
