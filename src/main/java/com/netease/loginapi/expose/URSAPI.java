package com.netease.loginapi.expose;

/** The login SDK's calls, each with the code requests carry. */
public enum URSAPI {
    SDK_INIT(1),
    AQUIRE_SMS_CODE(2),
    VERTIFY_SMS_CODE(3),
    AQUIRE_WEB_TICKET(4),
    TOKEN_CHECK(5),
    QR_AUTH_VERIFY(6);

    public final int code;

    URSAPI(int code) {
        this.code = code;
    }

    public static URSAPI from(int code) {
        for (URSAPI api : values()) {
            if (api.code == code) {
                return api;
            }
        }
        return null;
    }
}
