/*
 * Builds a displayable gift message from a JSON payload, then enriches it from the gift config
 * table looked up by saleId. When the table holds the gift, its picture, its name and a price
 * derived from the count replace or fill the JSON values.
 */
package com.netease.cc.gift.model;

import meltefen.GiftConfigParser;

import java.io.Serializable;

import org.json.JSONObject;

public class GiftMessageModel implements Serializable {
    public boolean needCombo = true;
    public String giftName;
    public String fromNick;
    public int giftNum;
    public int saleId;
    // picUrl for gift
    public String giftPic;
    // gift price
    public float  giftPrice;
    // combo count
    public int    combo = 1;

    public static GiftMessageModel create(JSONObject json) {
        GiftMessageModel model = new GiftMessageModel();
        // Models built from JSON turn needCombo off, whereas a plain new instance has it on.
        model.needCombo = false;
        model.fromNick = json.optString("fromnick");
        model.giftNum = json.optInt("num");
        model.saleId = json.optInt("saleid");
        // optInt yields 0 when "combo" is absent, replacing the default of 1.
        model.combo = json.optInt("combo");
        model.giftName = json.optString("gift_name");
        // A null table or an unknown saleId leaves giftPic and giftPrice unset and keeps the name
        // from JSON.
        GiftModel giftModel = GiftConfigParser.giftModels !=null ?
                GiftConfigParser.giftModels.get(String.valueOf(model.saleId)) : null;
        if (giftModel != null) {
            model.giftPic   = giftModel.picUrl;
            // price * giftNum is multiplied as ints before dividing by 1000f: price 500 and num 3
            // give 1500, then 1.5.
            model.giftPrice = giftModel.price * model.giftNum / 1000f;
            model.giftName  = giftModel.name;
        }
        return model;
    }
}
