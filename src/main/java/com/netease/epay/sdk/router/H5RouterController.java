/*
 * Starts the H5 routing flow from the URL given in the controller's JSON. On start, an empty URL
 * is reported as failure event FC0904. Otherwise the URL is passed to H5TransferActivity. Every
 * result comes back through deal, which hands the event to the base controller and then exits.
 */
package com.netease.epay.sdk.router;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;

import org.json.JSONObject;

public class H5RouterController extends BaseController {

    private String url;

    public H5RouterController(JSONObject jsonObject, ControllerCallback callback) {
        super(jsonObject, callback);
        // An absent "url" key yields an empty string from optString, which start rejects.
        url = jsonObject.optString("url");
    }

    @Override
    public void start(Context context) {
        super.start(context);
        // An empty URL ends the flow here through deal, and the return keeps the transfer activity
        // from being launched.
        if (TextUtils.isEmpty(url)) {
            ExceptionUtil.uploadSentry("EP1103_P");
            BaseEvent baseEvent = new BaseEvent("FC0904", "url不合法");
            deal(baseEvent);
            return;
        }
        Intent intent = new Intent(context, H5TransferActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public void deal(BaseEvent baseEvent) {
        super.deal(baseEvent);
        // Exits only after the base controller has handled the event.
        exit(baseEvent);
    }
}
