package com.netease.mpay.server.response;

/**
 * The wallet (epay) login and order parameters the mpay server hands over for paying through the
 * wallet SDK.
 */
public class BaseResultResponse extends BaseResponse {
    public String accountType;
    public String accountId;
    public String clientLoginId;
    public String clientLoginToken;
    public String epayClientId;
    public String platformSign;
    public long platformSignExpireTime;
    public String appPlatformId;
    public String orderPlatformId;
    public long clientTimeStamp;
    public String clientOrderId;
    public String bizParamInfo;
    /**
     * The device key (Base64url) the wallet signs the URS login with; set on the client.
     */
    public String encodedKey;
}
