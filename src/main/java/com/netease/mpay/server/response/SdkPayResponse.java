/*
 * Holds the seven values a server reply gives for an app payment, all set once by the constructor.
 */
package com.netease.mpay.server.response;

/**
 * The parameters of a payment made through the WeChat app (type 4).
 */
public class SdkPayResponse extends TypedResponse {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    public SdkPayResponse(String appId, String partnerId, String prepayId, String packageValue,
                          String nonceStr, String timeStamp, String sign) {
        // Fixes the type code passed to TypedResponse at 4 for every instance.
        super(4);
        this.appId = appId;
        this.partnerId = partnerId;
        this.prepayId = prepayId;
        this.packageValue = packageValue;
        this.nonceStr = nonceStr;
        this.timeStamp = timeStamp;
        this.sign = sign;
    }
}
