/*
 * Builds the call that loads one game order and turns its JSON into an OrderInit. The constructor
 * puts the game and order ids into the path, and buildParams sends the user's uid, token and
 * orientation. parseResponse reads the order object first, then the checkout settings at the root,
 * then each pay method in server order, dropping those this device can't use.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a game order for the checkout: its product and price and the pay channels this device
 * can use, with what the checkout starts with (one-step Alipay, a guide channel, the preselected
 * channel, how many channels show).
 */
public class OrderInitRequest extends BaseRequest<OrderInit> {
    private final String uid;
    private final String token;
    private final boolean landscape;

    /**
     * gameId and orderId are joined into the path as given and not kept; for example, game "g1"
     * and order "42" give /games/g1/orders/42.
     */
    public OrderInitRequest(String gameId, String orderId, String uid, String token, boolean landscape) {
        super(0, "/games/" + gameId + "/orders/" + orderId);
        this.uid = uid;
        this.token = token;
        this.landscape = landscape;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("uid", uid));
        params.add(new SimpleNameValuePair("token", token));
        params.add(new SimpleNameValuePair("landscape", landscape ? "1" : "0"));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject root) throws JSONException {
        OrderInit init = new OrderInit();
        // The order object and its id are read with getJSONObject and getString, unlike the opt
        // readers used for the rest, so these are the fields this parse treats as required.
        JSONObject order = getJSONObject(root, "order");
        init.orderNo = getString(order, "id");
        init.productName = optString(order, "product_name");
        init.amount = optString(order, "price");
        init.displayAmount = optString(order, "display_price");
        init.currency = optString(order, "currency");
        init.expireSeconds = optInt(order, "expire_seconds");
        init.extra = optString(order, "extra");
        init.alipayOneStepEnabled = optBoolean(root, "alipay_one_step");
        init.guideChannel = optString(root, "guide_pay_method");
        init.preferredChannel = optString(root, "default_pay_method");
        init.visibleCount = optInt(root, "default_show_size", 3);
        init.channelDisplayName = optString(root, "display_name");
        init.channelDisplayIcon = optString(root, "display_icon");
        // The list is created even when pay_methods is absent, so callers get an empty list, not
        // null.
        init.channels = new ArrayList<OrderInit.PayChannel>();
        JSONArray methods = optJSONArray(root, "pay_methods");
        for (int i = 0; methods != null && i < methods.length(); i++) {
            JSONObject item = getJsonObjectAt(methods, i);
            OrderInit.PayChannel channel = new OrderInit.PayChannel();
            channel.channelType = getString(item, "key");
            // The availability check runs right after the key is read, so a skipped channel is
            // parsed no further and never reaches the list.
            if (!PayChannelUtils.isChannelAvailable(context, channel.channelType)) {
                continue;
            }
            channel.enabled = optBoolean(item, "enabled");
            channel.channelName = optString(item, "name");
            // For a disabled channel this field holds the server's reason text rather than an icon
            // URL.
            channel.iconUrl = channel.enabled ? optString(item, "icon_url") : optString(item, "reason");
            // Prices fall back in a chain: with no price, the order amount parsed above is used,
            // and with no discount_price, this default is used. For example, order price "6.00"
            // and neither key gives "6.00" for both, which needs the order fields set before the
            // loop.
            channel.defaultPrice = optString(item, "price", init.getAmount());
            channel.overridePrice = optString(item, "discount_price", channel.defaultPrice);
            channel.subtitle = optString(item, "description");
            channel.hint = optString(item, "discount_reason");
            channel.balance = optInt(item, "balance", 0);
            channel.amountOptionsJson = optString(item, "select_amounts");
            channel.note = optString(item, "guide_download_text");
            channel.tip = optString(item, "guide_download_url");
            channel.recommended = optBoolean(item, "force_download", false);
            channel.oneStep = optBoolean(item, "one_step", false);
            channel.url = optString(item, "url");
            init.channels.add(channel);
        }
        return init;
    }
}
