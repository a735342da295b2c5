package com.netease.oauth.alipay;

import com.netease.loginapi.expose.Reserved;

/**
 * The "result" part of an Alipay auth answer, for example
 * success=true&result_code=200&auth_code=...&alipay_open_id=...; the fields carry the answer's
 * key names.
 */
public class AlipayAccessToken implements Reserved {
    private String success;
    private String result_code;
    private String auth_code;
    private String alipay_open_id;
    private String user_id;

    public String getResultCode() {
        return result_code;
    }

    public String getAuthCode() {
        return auth_code;
    }

    public String getAlipayOpenId() {
        return alipay_open_id;
    }
}
