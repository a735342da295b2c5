package com.netease.mpay.pay.onestep;

import android.text.TextUtils;

import com.netease.mpay.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the web page asks to sign for password-free pay: the channel ("alipay", "epay") and the
 * order or agreement data that channel's SDK takes. Null when the page sent no usable JSON.
 */
public class OneStepPayInfo {
    public final String channel;
    public final String orderInfo;

    private OneStepPayInfo(String channel, String orderInfo) {
        this.channel = channel;
        this.orderInfo = orderInfo;
    }

    public static OneStepPayInfo parse(String payInfo) {
        if (TextUtils.isEmpty(payInfo)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(payInfo);
            return new OneStepPayInfo(json.optString("channel"), json.optString("order_info"));
        } catch (JSONException e) {
            Logger2.log(e);
            return null;
        }
    }
}
