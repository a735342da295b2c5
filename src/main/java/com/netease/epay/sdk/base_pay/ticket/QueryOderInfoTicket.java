/*
 * A BaseTicket for query_order_info.htm: the constructor fixes the order id and the QueryOrderInfo
 * response type, and buildJson sends that id alone.
 */
package com.netease.epay.sdk.base_pay.ticket;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.QueryOrderInfo;
import com.netease.epay.sdk.train.BaseTicket;
import com.netease.epay.sdk.train.Train;

import org.json.JSONObject;

/** Asks for the order's state (paid yet?) by its id. */
public class QueryOderInfoTicket extends BaseTicket {
    private final String orderId;

    public QueryOderInfoTicket(String orderId) {
        super(QueryOrderInfo.class);
        this.orderId = orderId;
        loadingConfig(0);
    }

    @Override
    protected JSONObject buildJson() {
        // A bare JSONObject rather than a JsonBuilder body, so orderId is the only field; a null
        // id goes to jsonPut as is.
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "orderId", orderId);
        return json;
    }

    @Override
    protected String url() {
        return "query_order_info.htm";
    }

    @Override
    protected Train getTargetTrain() {
        return null;
    }
}
