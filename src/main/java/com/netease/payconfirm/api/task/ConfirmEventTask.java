/*
 * Confirms a pending order with a POST carrying event_id, qrcode_src and event_from. The answer's
 * status is parsed into a StatusResult and passed to the listener through BaseTask.
 */
package com.netease.payconfirm.api.task;

import com.netease.payconfirm.api.base.BaseRequest;
import com.netease.payconfirm.api.base.BaseTask;
import com.netease.payconfirm.api.base.RequestListener;
import com.netease.payconfirm.api.result.StatusResult;
import com.netease.payconfirm.widget.net.BasicNameValuePair;
import com.netease.payconfirm.widget.net.NameValuePair;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Confirms a pending order (eventFrom: 2 a code the game scanned, 3 a push, 4 a pull).
 */
public final class ConfirmEventTask extends BaseTask<StatusResult> {
    public ConfirmEventTask(String eventId, String qrCodeSrc, String eventFrom, RequestListener<StatusResult> listener) {
        super(new BaseRequest(1, "/api/payments/pay_confirm/confirm") {
            @Override
            public Object parseResponse(JSONObject resp) {
                StatusResult result = new StatusResult();
                // optInt gives 0 when status is absent or not numeric, so the listener cannot tell
                // a missing status from a status of 0.
                result.status = resp.optInt("status");
                return result;
            }

            @Override
            public ArrayList<NameValuePair> getParams() {
                ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("event_id", eventId));
                params.add(new BasicNameValuePair("qrcode_src", qrCodeSrc));
                // eventFrom is sent as given, for example "3" for a push, and is not checked
                // against the listed values.
                params.add(new BasicNameValuePair("event_from", eventFrom));
                return params;
            }
        }, listener);
    }
}
