/*
 * Describes one request for a Train chain. Subclasses supply the JSON body, the URL and optionally
 * a custom Train. Fluent setters record the loading display, the home-page flag and the business
 * type. Train reads these fields when it sends the request.
 */
package com.netease.epay.sdk.train;

import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public abstract class BaseTicket {
    protected boolean isHome;
    protected int loadMsg;
    /**
     * Defaults to 1, while loadMsg defaults to 0; Train.go passes both to HttpClient.startRequest.
     */
    protected int loadingConfig = 1;
    protected Class responseClass;
    private JsonBuilder jsonBuilder = new JsonBuilder();

    protected BaseTicket(Class responseClass) {
        this.responseClass = responseClass;
    }

    public BaseTicket addBizType(boolean add4Other) {
        jsonBuilder.addBizType(add4Other);
        return this;
    }

    public BaseTicket bizType(String bizType) {
        jsonBuilder.setBizType(bizType);
        return this;
    }

    public BaseTicket bizType(CustomerDataBus dataBus) {
        jsonBuilder.bus(dataBus);
        return this;
    }

    public BaseTicket loadingConfig(int loadingConfig) {
        this.loadingConfig = loadingConfig;
        return this;
    }

    public BaseTicket loadingMsg(int loadMsg) {
        this.loadMsg = loadMsg;
        return this;
    }

    /**
     * 标记本次请求为首页接口请求
     */
    public BaseTicket homeUrl() {
        this.isHome = true;
        return this;
    }

    /**
     * buildJson runs on every call, so the body is rebuilt each time and then finished by the
     * shared JsonBuilder.
     */
    protected JSONObject getReq() {
        JSONObject json = buildJson();
        return jsonBuilder.build(json);
    }


    protected abstract JSONObject buildJson();

    protected abstract String url();

    /**
     * Returning null makes Train.get wrap the ticket in a plain Train.
     */
    protected abstract Train getTargetTrain();
}
