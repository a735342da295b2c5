package com.telderex.message.handler;

import android.app.Activity;
import android.content.Intent;

import com.telderex.message.task.MessageTaskAdapter;
import com.telderex.msg.pay.PayH5Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayTask extends MessageTaskAdapter {

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 102) {
            try {
                JSONObject message = new JSONObject();
                message.put("operationType", "ali_payment_result");
                JSONObject operationData = new JSONObject();
                operationData.put("msg", "Payment software close");
                message.put("operationData", operationData);
                sendWithRetry(message.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Override
    public void handle(Activity activity, String json) throws JSONException {
        JSONObject message = new JSONObject(json);

        JSONObject operationData = message.optJSONObject("operationData");
        if (operationData == null) {
            return;
        }

        String payUrl = operationData.optString("payUrl");
        PayH5Activity.startAliPay(activity, payUrl);
    }
}
