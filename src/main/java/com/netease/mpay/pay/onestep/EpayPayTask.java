package com.netease.mpay.pay.onestep;

import android.app.Activity;

import com.netease.mpay.EpayHandler;
import com.netease.mpay.Logger2;
import com.netease.mpay.config.model.Device;
import com.netease.mpay.server.response.BaseResultResponse;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.widget.WidgetUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the wallet to set up password-free pay with the wallet params the page sent (the same
 * fields the mpay server sends for a wallet payment), signed in with this install's device key.
 */
public class EpayPayTask {
    private final Activity activity;
    private final String gameId;
    private final String channel;

    public EpayPayTask(Activity activity, String gameId, String channel) {
        this.activity = activity;
        this.gameId = gameId;
        this.channel = channel;
    }

    public void pay(String orderInfo, EpayHandler.Callback callback) {
        BaseResultResponse order = new BaseResultResponse();
        try {
            JSONObject json = new JSONObject(orderInfo);
            order.accountType = json.optString("accountType");
            order.clientLoginId = json.optString("clientLoginId");
            order.clientLoginToken = json.optString("clientLoginToken");
            order.epayClientId = json.optString("epayClientId");
            order.accountId = json.optString("accountId");
            order.platformSign = json.optString("platformSign");
            order.appPlatformId = json.optString("appPlatformId");
            order.orderPlatformId = json.optString("orderPlatformId");
            order.platformSignExpireTime = json.optLong("platformSignExpireTime");
            order.clientTimeStamp = json.optLong("clientTimeStamp");
            order.clientOrderId = json.optString("clientOrderId");
            order.bizParamInfo = json.optString("bizParamInfo");
        } catch (JSONException e) {
            Logger2.log(e);
            callback.onFail();
            return;
        }
        Device device = new AccountStore(activity, gameId).getLoginStore().getDeviceInfo();
        if (device != null && device.secret != null) {
            order.encodedKey = WidgetUtils.encodeBase64Url(new String(device.secret));
        }
        new EpayHandler(activity, callback).openMeldaTo(order);
    }
}
