/*
 * Drives the flow that opens password-free payment. The constructor takes isOpenAfterPay and the
 * pay info id (JSON key "a") from the input. start launches the entrance activity with
 * PreFetchOpenMeldaToInfoAction. Results come back through deal, which OpenMeldaToActivity also
 * calls when the user quits. The pay info id can be read or replaced through its accessors.
 */
package com.netease.epay.sdk.meldato;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.meldato.ui.PreFetchOpenMeldaToInfoAction;

import java.util.UUID;

import org.json.JSONObject;

public class OpenMeldaToController extends BaseController {
    private String payInfoId;
    /**
     * Stays false unless the input JSON sets isOpenAfterPay to true.
     */
    public boolean openAfterPay = false;

    public OpenMeldaToController(JSONObject jsonObject, ControllerCallback callback) {
        super(jsonObject, callback);
        if (jsonObject != null) {
            openAfterPay = jsonObject.optBoolean("isOpenAfterPay");
            payInfoId = jsonObject.optString("a");
        }
    }

    @Override
    public void deal(BaseEvent event) {
        // A JSON payload on the event is passed to the callback as otherParams. With no callback
        // the SDK exits with the event instead. In both cases a live event activity is then
        // finished.
        super.deal(event);
        if (callback == null) {
            exitSDK(event);
        } else {
            ControllerResult result = new ControllerResult(event.code, event.msg);
            if (event.obj instanceof JSONObject) {
                result.otherParams = (JSONObject) event.obj;
            }
            exitByCallBack(result);
        }
        if (event.activity != null && !event.activity.isFinishing()) {
            event.activity.finish();
        }
    }

    @Override
    public void start(Context context) {
        // When opening follows a payment inside an SdkActivity, that activity's fragments are
        // cleared before the new flow starts; other contexts launch directly.
        if (context instanceof SdkActivity && openAfterPay) {
            LogicUtil.clearAllFragments(((SdkActivity) context));
        }
        // Unlike MeldaToController, no input is checked before launching.
        CommonEntranceActivity.start(context, "openMeldaTo", PreFetchOpenMeldaToInfoAction.class.getCanonicalName(), UUID.randomUUID().toString());
    }

    public String getPayInfoId() {
        return payInfoId;
    }

    public void setPayInfoId(String payInfoId) {
        this.payInfoId = payInfoId;
    }
}
