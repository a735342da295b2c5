package com.netease.epay.sdk.base.qconfig;

import android.content.Context;

import org.json.JSONObject;

/**
 * The card pay switches from the remote config "NEPPayCardConfig": whether a card bound in the
 * bank's one-key flow pays the order at once.
 */
public class PayCardConfig implements IConfigFromJson {
    public Switch oneKeyAddCardPay;

    public static PayCardConfig query() {
        return ConfigQuery.getInstance().queryCfg("NEPPayCardConfig", new PayCardConfig());
    }

    @Override
    public IConfigFromJson json(JSONObject jsonObject) {
        JSONObject item = jsonObject.optJSONObject("oneKeyAddCardPay");
        if (item != null) {
            oneKeyAddCardPay = new Switch();
            oneKeyAddCardPay.open = item.optBoolean("open");
        }
        return this;
    }

    public static class Switch {
        boolean open;

        public boolean isOpen(Context context) {
            return open;
        }
    }
}
