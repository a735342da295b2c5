/*
 * Describes the request that creates a deposit order on the game's deposit orders path, with the 1
 * passed through to BaseRequest as is. buildParams turns the constructor fields into form pairs.
 * parseOrder turns the reply into a DepositOrder holding the order id, the e-card balance, a
 * default pay method and the pay channels kept for this device. The constructor's price is both
 * sent and used as the fallback when the reply's order carries no price.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.server.response.DepositOrder;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.SimpleNameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositOrderRequest extends BaseRequest {
    String itemId;
    String sessionToken;
    String price;
    int referType;
    String payOrderId;
    Boolean landscape;

    public DepositOrderRequest(String gameId, String itemId, String sessionToken, String price, int referType, String payOrderId, Boolean landscape) {
        super(1, "/games/" + gameId + "/deposit/orders");
        this.itemId = itemId;
        this.sessionToken = sessionToken;
        this.price = price;
        this.referType = referType;
        this.payOrderId = payOrderId;
        this.landscape = landscape;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) throws JSONException {
        return parseOrder(context, response);
    }

    protected DepositOrder parseOrder(Context context, JSONObject json) throws JSONException {
        DepositOrder order = new DepositOrder();
        JSONObject js = getJSONObject(json, "order");
        order.orderId = getString(js, "id");
        // The default pay method is read from the top-level reply, not from the nested "order"
        // object.
        order.defaultPayMethod = optString(json, "default_pay_method");
        // Fallback chain for every channel: if the request was made with price "6.00" and the
        // order has no "price", all kept channels get "6.00" as their default price.
        String defaultPrice = optString(js, "price", price);

        JSONArray payMethods = optJSONArray(json, "pay_methods");
        order.channels = new ArrayList<OrderInit.PayChannel>();

        if (null != payMethods && payMethods.length() > 0) {
            for (int i = 0; i < payMethods.length(); ++i) {
                JSONObject payChannel = getJsonObjectAt(payMethods, i);
                OrderInit.PayChannel channel = new OrderInit.PayChannel();
                channel.channelType = getString(payChannel,
                        "key");

                // The "ecard" entry is not a selectable channel; it only supplies the balance, 0
                // when absent, and if several such entries appear the last one wins.
                if ("ecard".equals(channel.channelType)) {
                    order.balance = optInt(payChannel,
                            "balance", 0);
                    continue;
                }

                channel.enabled = optBoolean(payChannel, "enabled");

                // Channels this device cannot use are dropped before any further field is read.
                if (!PayChannelUtils.isChannelAvailable(context, channel.channelType)) {
                    continue;
                }

                // A channel is kept when it is enabled, or when it is disabled with a status other
                // than 3. For example, enabled=false with status 3 is skipped, while enabled=false
                // with status 1 is kept and shown as disabled.
                if (!(channel.enabled || 3
                        != optInt(payChannel, "status"))) {
                    continue;
                }


                channel.channelName = getString(payChannel,
                        "name");
                channel.channelId = getString(payChannel,
                        "description");
                channel.iconUrl = getString(payChannel,
                        "icon_url");
                channel.defaultPrice = defaultPrice;

                // Enabled channels take the discount price, or defaultPrice when none is given.
                // For disabled channels the iconUrl field is overwritten with the server's
                // "reason" text.
                if (channel.enabled) {
                    channel.overridePrice = optString(payChannel,
                            "discount_price",
                            defaultPrice);
                    channel.hint = optString(payChannel,
                            "discount_reason");
                } else {
                    channel.iconUrl = optString(payChannel,
                            "reason");
                }

                channel.hints = new ArrayList<OrderInit.ChannelHint>();
                JSONArray hints = optJSONArray(payChannel, "tag_list");

                // Tag entries that are not objects, or whose key is missing or empty, are skipped,
                // so hints only holds keyed tags.
                if (hints != null) {
                    for (int k = 0; k < hints.length(); ++k) {
                        JSONObject hjs = hints.optJSONObject(k);
                        if (hjs != null) {
                            String key = optString(hjs, "key", "");
                            if (!TextUtils.isEmpty(key)) {
                                OrderInit.ChannelHint ch = new OrderInit.ChannelHint();
                                ch.key = key;
                                ch.imgUrl = optString(hjs, "img_url", "");
                                ch.desc = optString(hjs, "desc", "");
                                channel.hints.add(ch);
                            }
                        }
                    }
                }

                // Only enabled mobile card channels keep "select_amounts", stored as its raw
                // string for later parsing.
                if (channel.enabled && "mobilecard".equals(channel.channelType)) {
                    // 手机卡
                    channel.amountOptionsJson = optString(payChannel, "select_amounts");
                }

                channel.note = optString(payChannel, "guide_download_text");
                channel.tip = optString(payChannel, "guide_download_url");

                channel.recommended = optBoolean(payChannel,
                        "force_download", false);

                order.channels.add(channel);
            }
        }

        // With no server default, the first kept channel in reply order becomes the default. If no
        // channel was kept, the default stays empty.
        if (TextUtils.isEmpty(order.defaultPayMethod) && order.channels.size() > 0) {
            order.defaultPayMethod = order.channels.get(0).channelType;
        }

        order.defaultShowSize = optInt(json, "default_show_size");

        return order;
    }

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        ArrayList<Endpoint> params = new ArrayList<Endpoint>();
        params.add(new SimpleNameValuePair("id",itemId));
        params.add(new SimpleNameValuePair("token",sessionToken));
        params.add(new SimpleNameValuePair("price",price));
        params.add(new SimpleNameValuePair("refer",""+referType));
        // pay_order_id is sent only when non-empty; every other pair is always sent.
        if(!TextUtils.isEmpty(payOrderId)) {
            params.add(new SimpleNameValuePair("pay_order_id", payOrderId));
        }
        // Orientation is encoded as "0" when landscape is unknown (null), "1" for true and "2" for
        // false.
        params.add(new SimpleNameValuePair("screen_orientation", landscape==null?"0":landscape?"1":"2"));

        return params;
    }

}
