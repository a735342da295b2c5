/*
 * Builds the request for the pull_event endpoint, passing 0 and the endpoint path to BaseRequest.
 * getParams joins the user id list into a single user_ids parameter, and parseResponse maps the
 * JSON reply onto a PushEventResult.
 */
package com.netease.payconfirm.api.request;

import com.netease.payconfirm.api.base.BaseRequest;
import com.netease.payconfirm.api.result.PushEventResult;
import com.netease.payconfirm.util.PayStrings;
import com.netease.payconfirm.widget.net.BasicNameValuePair;
import com.netease.payconfirm.widget.net.NameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PullEventRequest extends BaseRequest {

    private List<String> userIds;

    public PullEventRequest(List<String> userIds) {
        super(0, "/api/payments/pay_confirm/pull_event");
        this.userIds = userIds;
    }

    @Override
    public final Object parseResponse(JSONObject resp) throws JSONException {
        PushEventResult result = new PushEventResult();
        // getBoolean throws JSONException when ngpush_enabled is absent, while optString gives an
        // empty string when event_id is absent.
        result.ngpushEnabled = resp.getBoolean("ngpush_enabled");
        result.eventId = resp.optString("event_id");
        return result;
    }

    @Override
    public final ArrayList<NameValuePair> getParams() {
        ArrayList<NameValuePair> params = new ArrayList<>();
        // A null or empty list adds no user_ids entry, so an empty parameter list is returned.
        if (userIds != null && !userIds.isEmpty()) {
            String strUserIds = PayStrings.join(userIds);
            params.add(new BasicNameValuePair("user_ids", strUserIds));
        }
        return params;
    }
}
