/*
 * Starts a password-free payment for one order and reports how it ends. The constructor reads
 * orderId from the input JSON. start opens the shared entrance activity, which runs MeldaToAction.
 * That action hands its outcomes back through deal, which forwards them to the caller and closes
 * the event's screen.
 */
package com.netease.epay.sdk.meldato;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.meldato.ui.MeldaToAction;

import java.util.UUID;

import org.json.JSONObject;

public class MeldaToController extends BaseController {
    public String orderId;

    public MeldaToController(JSONObject jsonObject, ControllerCallback callback) {
        super(jsonObject, callback);
        if (jsonObject != null) {
            orderId = jsonObject.optString("orderId");
        }
    }

    /**
     * Without a callback the SDK exits with the event. Otherwise the code and message reach the
     * callback, along with any JSON payload as otherParams, such as {"isMeldaTo":1} from a
     * password-free success.
     */
    @Override
    public void deal(BaseEvent event) {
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
        // The event's activity is closed only while it is still running; one that is already
        // finishing is left alone.
        if (event.activity != null && !event.activity.isFinishing()) {
            event.activity.finish();
        }
    }

    @Override
    public void start(Context context) {
        // An absent or empty orderId stops here. It is reported as EP2107 and the caller gets
        // FC2202 without any screen opening.
        if (TextUtils.isEmpty(orderId)) {
            ExceptionUtil.uploadSentry("EP2107");
            ExitUtil.failCallback("FC2202", "参数非法");
        } else {
            // Opens the entrance activity under route name meldaTo, with MeldaToAction's class
            // name and a fresh random UUID for each launch.
            CommonEntranceActivity.start(context, "meldaTo", MeldaToAction.class.getCanonicalName(), UUID.randomUUID().toString());
        }
    }
}
