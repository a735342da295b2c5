package com.netease.mobile.link;

/** How the link screens end: with the linked phone, an error code, a logout or a cancel. */
public interface LinkCallback {
    void onSuccess(String token);

    void onFailure(int code);

    void onLogout();

    void onCancel();
}
