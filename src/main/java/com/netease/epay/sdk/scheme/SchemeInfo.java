/*
 * Holds the values carried by a payment scheme, defaulting to the "uePay" business type and to
 * being invoked by epay. toUserInfo turns these values into one UserCredentials. It tries the
 * login fields first, then the cookie, then the outer account ID.
 */
package com.netease.epay.sdk.scheme;

import android.text.TextUtils;

import com.netease.epay.sdk.core.UserCredentials;

public class SchemeInfo {

    /**
     * scheme 中的业务类型参数
     */
    public String businessType = BUSINESSTYPE_UEPAY;
    /**
     * The two values businessType is compared against; the field defaults to BUSINESSTYPE_UEPAY.
     */
    public final static String BUSINESSTYPE_PAY = "pay";
    public final static String BUSINESSTYPE_UEPAY = "uePay";

    /**
     * 标识具体订单
     */
    public String orderId;

    public String outerAccountId;

    public String cookie;

    public String cookieType;

    public String crosId;

    public String loginId;
    public String loginKey;
    public String loginToken;

    /**
     * 界面语言
     */
    public String language;

    /**
     * 下单的平台
     */
    public String orderPlatformId;

    public String platformSign;

    public String appParam;

    /**
     * Defaults to true unless the scheme sets it otherwise.
     */
    public boolean invokeByEpay = true;

    public String bizParamInfo;

    public String customServiceUrl;

    /**
     * The login form needs all three of loginId, loginKey and loginToken to be non-empty. For
     * example, with loginId and loginKey set but loginToken empty, and a cookie present, the
     * cookie form is chosen, with cookieType possibly null.
     */
    public UserCredentials toUserInfo() {
        UserCredentials.Build userInfo = null;
        if (!TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(loginKey) && !TextUtils.isEmpty(loginToken)) {
            userInfo = new UserCredentials.BuildLoginId().loginId(loginId).loginKey(loginKey).loginToken(loginToken);
        } else if (!TextUtils.isEmpty(cookie)) {
            userInfo = new UserCredentials.BuildCookie().cookie(cookie).cookieType(cookieType);
        } else if (!TextUtils.isEmpty(outerAccountId)) {
            userInfo = new UserCredentials.BuildAccount().outerAccountId(outerAccountId);
        }
        // Returns null when none of the three forms has its required fields.
        return userInfo != null ? userInfo.build() : null;
    }
}
