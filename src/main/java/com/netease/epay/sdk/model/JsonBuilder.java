/*
 * Assembles the JSON body of a wallet request. The setters chain and only record choices; nothing
 * is read until build(). build() starts from the session fields of the given data bus, or of
 * BaseData's bus when none was set. It then adds the bizType if one was chosen, and finally copies
 * in the caller's params.
 */
package com.netease.epay.sdk.model;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * The parameters every wallet request carries: the session (platform, session, user, order) from
 * the data bus, and on request the business type.
 */
public class JsonBuilder {
    private CustomerDataBus bus;
    private boolean noSession;
    private String bizType;

    public JsonBuilder bus(CustomerDataBus bus) {
        this.bus = bus;
        return this;
    }

    public JsonBuilder addNoSession() {
        noSession = true;
        return this;
    }

    public JsonBuilder addBizType() {
        return addBizType(false);
    }

    public JsonBuilder addBizType(boolean forPay) {
        // Reads CoreData.biz at this call, not at build(). For example, BIZ_WITHDRAW gives
        // "withdraw", or "order" when forPay is true.
        bizType = CoreData.biz.getEpayNetReqVal(forPay);
        return this;
    }

    public JsonBuilder setBizType(String bizType) {
        this.bizType = bizType;
        return this;
    }

    public JSONObject build() {
        return build(null);
    }

    /** The common parameters, then those given (which win on the same key). */
    public JSONObject build(JSONObject params) {
        CustomerDataBus b = bus != null ? bus : BaseData.getBus();
        JSONObject json = new JSONObject();
        // addNoSession() or a null bus leaves out every session and user field, while bizType and
        // params still go in.
        if (!noSession && b != null) {
            LogicUtil.jsonPut(json, "platformId", b.platformId);
            LogicUtil.jsonPut(json, "timeStamp", b.platformTime);
            LogicUtil.jsonPut(json, "platformSign", b.platformSign);
            LogicUtil.jsonPut(json, "sessionId", b.sessionId);
            LogicUtil.jsonPut(json, "orderId", b.orderId);
            LogicUtil.jsonPut(json, "bizParamInfo", b.bizParamInfo);
            UserCredentialsInternal user = b.userCredentials;
            // Login fields are added only when the bus carries user credentials.
            if (user != null) {
                LogicUtil.jsonPut(json, "loginId", user.loginId);
                LogicUtil.jsonPut(json, "loginToken", user.loginToken);
                LogicUtil.jsonPut(json, "outerAccountId", user.outerAccountId);
            }
        }
        // Calling setBizType(null) after addBizType clears the choice, so no bizType key is sent.
        if (bizType != null) {
            LogicUtil.jsonPut(json, "bizType", bizType);
        }
        LogicUtil.jsonPutAll(json, params);
        return json;
    }
}
