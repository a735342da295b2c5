/*
 * Refuses a pending order with a POST carrying event_id. The answer's count is parsed into an
 * EventCountResult and handed to the listener through BaseTask.
 */
package com.netease.payconfirm.api.task;

import com.netease.payconfirm.api.base.BaseRequest;
import com.netease.payconfirm.api.base.BaseTask;
import com.netease.payconfirm.api.base.RequestListener;
import com.netease.payconfirm.api.result.EventCountResult;
import com.netease.payconfirm.widget.net.BasicNameValuePair;
import com.netease.payconfirm.widget.net.NameValuePair;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Refuses a pending order.
 */
public final class CancelEventTask extends BaseTask<EventCountResult> {
    public CancelEventTask(String eventId, RequestListener<EventCountResult> listener) {
        // The anonymous request captures eventId, so getParams reads it whenever the fetcher
        // builds the parameters.
        super(new BaseRequest(1, "/api/payments/pay_confirm/cancel") {
            @Override
            public Object parseResponse(JSONObject resp) {
                EventCountResult result = new EventCountResult();
                // optInt gives 0 when count is absent or not numeric, so a missing count reads as
                // 0 rather than failing.
                result.count = resp.optInt("count");
                return result;
            }

            @Override
            public ArrayList<NameValuePair> getParams() {
                ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("event_id", eventId));
                return params;
            }
        }, listener);
    }
}
