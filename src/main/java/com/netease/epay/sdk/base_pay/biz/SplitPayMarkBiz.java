/*
 * Sends mark_split_pay.htm with one order id and hands the caller's callback to HttpClient, so all
 * success and failure handling stays with the caller.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.SplitInfo;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/** Marks the order for split pay on the server (the caller then pays it in parts). */
public class SplitPayMarkBiz {
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void execute(FragmentActivity activity, SplitInfo info, NetCallback callback) {
        JSONObject json = new JsonBuilder().build();
        // The SplitInfo's own id wins, and the current business order id is used only when it is
        // null; info itself must not be null.
        LogicUtil.jsonPut(json, "orderId", info.orderId != null ? info.orderId : BaseData.getBus().orderId);
        HttpClient.startRequest("mark_split_pay.htm", json, false, activity, callback);
    }
}
