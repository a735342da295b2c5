/*
 * Reads an integer "type" from the JSON at construction and, in start, launches a transparent
 * activity with that type. When the activity's request finishes, deal closes it and passes the
 * event's code and message on, either through the callback or by exiting the SDK when no callback
 * was given.
 */
package com.netease.epay.sdk.closeRisk;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONObject;

public class CloseRiskController extends BaseController {

    private int type;

    public CloseRiskController(JSONObject jsonObject, ControllerCallback callback) {
        super(jsonObject, callback);
        try {
            // A missing or non-integer "type" makes getInt throw a checked JSONException, which is
            // rethrown as is, so construction fails instead of leaving type at 0.
            type = jsonObject.getInt("type");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void deal(BaseEvent event) {
        // 将transparent页面finish
        event.activity.finish();
        // With no callback the event ends the SDK flow directly; otherwise only its code and
        // message reach the caller.
        if (callback == null) {
            exitSDK(event);
        } else {
            exitByCallBack(new ControllerResult(event.code, event.msg));
        }
    }

    @Override
    public void start(Context context) {
        CloseRiskTransparentActivity.launch(context, type);
    }

    // Rethrows the original exception unchanged, without wrapping a checked one.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
