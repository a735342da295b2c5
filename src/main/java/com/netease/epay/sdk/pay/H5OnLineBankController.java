package com.netease.epay.sdk.pay;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.pay.ui.H5OnLineBankPayActivity;

import org.json.JSONObject;

/**
 * "h5onlinebank": pays the order on a bank's web page (the page given, or the bank's asked for by
 * its bankId); deal() ends with the bank page's result or the order's state when it is left.
 */
public class H5OnLineBankController extends BaseController {
    public final String url;
    public final String bankId;
    /** The order is to be made known to the wallet first (no page was given). */
    public final boolean needQueryCombinationOrder;

    public H5OnLineBankController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        JSONObject params = json == null ? new JSONObject() : json;
        url = params.optString("url", null);
        JSONObject extra = params.optJSONObject("extra");
        bankId = extra == null ? params.optString("bankId", null) : extra.optString("bankId", null);
        needQueryCombinationOrder = url == null;
    }

    @Override
    public void start(Context context) {
        super.start(context);
        H5OnLineBankPayActivity.launch(context, url);
    }

    @Override
    public void deal(BaseEvent event) {
        super.deal(event);
        LogicUtil.finishActivity(event.activity);
        if (callback == null) {
            exitSDK(event);
        } else {
            exitByCallBack(new ControllerResult(event.code, event.msg));
        }
    }
}
