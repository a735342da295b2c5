/*
 * Sends query_order_info.htm for the main order kept in PayData and reports back to the subclass
 * through two hooks: querySuccess when an answer arrives, and queryFailed with the failed
 * response.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.QueryOrderInfo;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.H5OnLineBankController;

import org.json.JSONObject;

/** Makes sure the order to be paid on the bank's page is known to the wallet before the page loads. */
public abstract class QueryCombinationEpayOrder {

    protected abstract void querySuccess();

    protected abstract void queryFailed(NewBaseResponse response);

    public void query(FragmentActivity activity, H5OnLineBankController controller) {
        JSONObject json = new JsonBuilder().build();
        // With no main order id the request still goes out, carrying only what JsonBuilder puts
        // in.
        if (PayData.mainOrderId != null) {
            LogicUtil.jsonPut(json, "orderId", PayData.mainOrderId);
        }
        HttpClient.startRequest("query_order_info.htm", json, false, activity, new NetCallback<QueryOrderInfo>() {
            @Override
            public void success(FragmentActivity act, QueryOrderInfo result) {
                // Any successful answer counts, whatever the order's status; the result is not
                // passed on.
                querySuccess();
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                queryFailed(response);
                // Returning true reports the failure as handled here, after queryFailed has run.
                return true;
            }
        });
    }
}
