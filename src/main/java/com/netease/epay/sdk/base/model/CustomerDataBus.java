/*
 * Plain public fields with no logic or defaults: every String and the JSONObject start null and
 * needBindUrsAccount starts false, so each reader must allow for unset values.
 */
package com.netease.epay.sdk.base.model;

import com.netease.epay.sdk.base.core.UserCredentialsInternal;

import org.json.JSONObject;

/**
 * One caller session's data: who, which platform and session, which order.
 */
public class CustomerDataBus {
    public UserCredentialsInternal userCredentials;
    public String platformId;
    public String platformTime;
    public String platformSign;
    public String sessionId;
    public String sessionTime;
    public String bizParamInfo;
    public String orderId;
    public String coreAccountId;
    public JSONObject extraJsonData;
    public boolean needBindUrsAccount;
}
