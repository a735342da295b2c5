/*
 * Entry controller for changing the protected phone. The constructor reads an optional flag from
 * the start JSON, and start opens the entrance screen with that flag. deal closes the flow's
 * screens above the entrance screen and passes the event back through exit.
 */
package com.netease.epay.sdk.rephone;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.rephone.ui.ChangePhoneEntranceActivity;

import org.json.JSONObject;

public class ModifyPhoneController extends BaseController {
    /**
     * Stays false when the JSON is null or has no "cbgCustom" key.
     */
    private boolean cbgCustom = false;

    public ModifyPhoneController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        if (json != null) {
            cbgCustom = json.optBoolean("cbgCustom", false);
        }
    }

    @Override
    public void start(Context context) {
        super.start(context);
        ChangePhoneEntranceActivity.start(context, cbgCustom);
    }

    @Override
    public void deal(BaseEvent event) {
        FrameworkActivityManager.getInstance().popAndFinishAboveTargetClass(ChangePhoneEntranceActivity.class);
        exit(event);
    }
}
