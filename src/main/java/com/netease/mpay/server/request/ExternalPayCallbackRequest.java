/*
 * Reports the outcome of an externally completed payment to the server. It sends the user id, the
 * order id and a server status code derived from the local payment result.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

public class ExternalPayCallbackRequest extends BaseRequest<Void> {
    String uid;
    String orderId;
    int payStatus;

    public ExternalPayCallbackRequest(String uid, String orderId, int payStatus) {
        super(1, "/api/qrcode/external_pay_callback");
        this.uid = uid;
        this.orderId = orderId;
        this.payStatus = payStatus;
    }

    // Maps the local payment result to the status code reported to the server.
    int mapStatus(int payStatus) {
        int serverStatus;
        // Example of the mapping: local 0 gives 1, local 1 and local 4 both give 2, and any other
        // value, including negatives, gives 3.
        switch (payStatus) {
            case 0:
                serverStatus = 1;
                break;
            case 1:
            case 4:
                serverStatus = 2;
                break;
            default:
                serverStatus = 3;
                break;
        }
        return serverStatus;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("uid", this.uid));
        params.add(new SimpleNameValuePair("order_id", this.orderId));
        // The field keeps the raw local value and is converted only here, so for example a local 4
        // is sent as the string "2".
        params.add(new SimpleNameValuePair("status", String.valueOf(mapStatus(this.payStatus))));
        return params;
    }
}
