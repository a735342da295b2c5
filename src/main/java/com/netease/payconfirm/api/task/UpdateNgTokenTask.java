/*
 * Sends the push token to update_ngpush_token as a POST. The answer's code and reason become an
 * EventResult, which goes to the listener through BaseTask.
 */
package com.netease.payconfirm.api.task;

import com.netease.payconfirm.api.base.BaseRequest;
import com.netease.payconfirm.api.base.BaseTask;
import com.netease.payconfirm.api.base.RequestListener;
import com.netease.payconfirm.api.result.EventResult;
import com.netease.payconfirm.widget.net.BasicNameValuePair;
import com.netease.payconfirm.widget.net.NameValuePair;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Tells the server the push token the confirm pushes go to.
 */
public final class UpdateNgTokenTask extends BaseTask<EventResult> {
    public UpdateNgTokenTask(String ngToken, RequestListener<EventResult> listener) {
        super(new BaseRequest(1, "/api/payments/pay_confirm/update_ngpush_token") {
            @Override
            public Object parseResponse(JSONObject resp) {
                EventResult result = new EventResult();
                // optInt and optString give 0 and "" when the keys are absent. The server's reason
                // is stored in message.
                result.code = resp.optInt("code");
                result.message = resp.optString("reason");
                return result;
            }

            @Override
            public ArrayList<NameValuePair> getParams() {
                ArrayList<NameValuePair> params = new ArrayList<>();
                // The token is captured by the anonymous request and sent unchanged, even when it
                // is null or empty.
                params.add(new BasicNameValuePair("ngpush_token", ngToken));
                return params;
            }
        }, listener);
    }
}
