/*
 * Runs the entry flow for setting a MeldaTo sequence. The controller takes meldaToId from its
 * JSON, and start either fails at once or opens the common entrance screen with
 * PreFetchMeldaToInfoAction. The UI flow sends its outcome back through the static deliverResult.
 * That method finds the controller registered as "setMeldaToSequence" and passes the result to
 * deal, which reports it and closes the screen.
 */
package com.netease.epay.sdk.meldato;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.meldato.ui.PreFetchMeldaToInfoAction;

import java.util.UUID;

import org.json.JSONObject;

public class SetMeldaToSequenceController extends BaseController {
    /**
     * Holds "" when the JSON lacks the key, because optString returns an empty string, and stays
     * null when the JSON itself is null; start treats both cases as missing.
     */
    public String meldaToId;

    public SetMeldaToSequenceController(JSONObject jsonObject, ControllerCallback callback) {
        super(jsonObject, callback);
        if (jsonObject != null) {
            meldaToId = jsonObject.optString("meldaToId");
        }
    }

    /**
     * When no controller is registered under "setMeldaToSequence", the result is dropped and
     * nothing is reported or closed.
     */
    public static void deliverResult(ControllerResult result) {
        SetMeldaToSequenceController controller = ControllerRouter.getController("setMeldaToSequence");
        if (controller != null) {
            controller.deal(new BaseEvent(result.code, result.msg, result.activity));
        }
    }

    @Override
    public void deal(BaseEvent event) {
        super.deal(event);
        // With no callback the SDK exit path reports the event; otherwise only its code and
        // message reach the callback.
        if (callback == null) {
            exitSDK(event);
        } else {
            exitByCallBack(new ControllerResult(event.code, event.msg));
        }
        // Closes the screen only after the result has been reported, and skips it when the event
        // has no activity or the activity is already finishing.
        if (event.activity != null && !event.activity.isFinishing()) {
            event.activity.finish();
        }
    }

    @Override
    public void start(Context context) {
        super.start(context);
        // Fails with FC2202 before any screen opens, so the fetch action never runs without an id.
        if (TextUtils.isEmpty(meldaToId)) {
            exitByCallBack(new ControllerResult("FC2202", "免密支付签约ID为空"));
            return;
        }
        // Each start passes a fresh random UUID along with the route key and the action class
        // name.
        CommonEntranceActivity.start(context, "setMeldaToSequence", PreFetchMeldaToInfoAction.class.getCanonicalName(), UUID.randomUUID().toString());
    }
}
