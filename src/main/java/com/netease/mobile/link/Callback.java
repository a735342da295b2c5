package com.netease.mobile.link;

/**
 * The game's answer to linkMobile: code 0 with bindStatus 1 when a phone is linked; otherwise
 * the failure code (101 bad scene, 102 error, 103 network, 104 cancelled, 105 logged out, 106
 * refused by the service) and whether a phone is linked.
 */
public interface Callback {
    int CODE_SUCCESS = 0;
    int CODE_CANCEL = 104;
    int CODE_LOGOUT = 105;

    void onFinish(int code, int bindStatus);
}
