/*
 * Runs one fingerprint-pay operation chosen by the integer "type" in the construction JSON: 1 sets
 * up, 2 closes, 3 queries status and 4 verifies. start hands the work to a request, checker or
 * activity. Those helpers later look up the controller registered as "finger" through
 * ControllerRouter and pass a FingerprintEvent to deal. deal turns that event into a callback
 * result when a callback exists, and into an SDK exit otherwise. Only type 3 results carry the
 * canShow, opened and canSet flags.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;
import android.os.Build;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerController extends BaseController {
    private int type;
    private boolean canSet;
    private String uuid;

    public FingerController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        try {
            // A missing or non-integer "type" makes getInt throw JSONException, which is rethrown
            // unchanged without a checked-exception declaration; "isCanSet" defaults to true and
            // "uuid" to an empty string.
            type = json.getInt("type");
            canSet = json.optBoolean("isCanSet", true);
            uuid = json.optString("uuid");
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns true when fingerprint pay is already open; otherwise the local state must be
     * non-negative, so a state of 0 gives true and -1 gives false.
     */
    public static boolean canShowOpenFinger(Context context, boolean isOpenFingerprintPay, boolean isCanSetFingerprintPay) {
        if (isOpenFingerprintPay) {
            return true;
        } else {
            return LogicUtil.getOpenFingerState(isCanSetFingerprintPay, context) >= 0;
        }
    }

    @Override
    public void deal(BaseEvent baseEvent) {
        // Any event that is not a FingerprintEvent finishes its activity and exits without
        // building a result.
        if (!(baseEvent instanceof FingerprintEvent)) {
            LogicUtil.finishActivity(baseEvent.activity);
            exit(baseEvent);
            return;
        }

        FingerprintEvent event = (FingerprintEvent)baseEvent;

        if (callback == null) {
            if (type == 3) {  // 3为单例查询指纹组件状态
                // 这里需要返回参数，需要通过一个特殊的event
                EpayEvent epayEvent = new EpayEvent();
                epayEvent.biztype = 908;
                epayEvent.isSucc = event.isSuccess;
                epayEvent.code = event.code;
                epayEvent.desp = event.msg;
                epayEvent.isCanShow = event.canShow;
                epayEvent.isOpened = event.opened;
                epayEvent.isCanSet = event.canSet;

                // With no callback, the status query reports its flags through a 908 event passed
                // to ExitUtil.clearAll, and every other type leaves through exitSDK.
                ExitUtil.clearAll(epayEvent);
            } else {
                exitSDK(event);
            }
        } else {
            // 有callback时通过callback返回结果
            JSONObject jsonObject = new JSONObject();
            // Types other than 3 send an empty JSON object alongside the code and message.
            if (type == 3) {  // 3为单例查询指纹组件状态
                try {
                    jsonObject.put("isCanShow", event.canShow);
                    jsonObject.put("isOpened", event.opened);
                    jsonObject.put("isCanSet", event.canSet);
                } catch (JSONException e) {
                    ExceptionUtil.handleException(e, "");
                }
            }

            exitByCallBack(new ControllerResult(
                    event.code, event.msg,
                    jsonObject,
                    null));
        }
    }

    @Override
    public void start(Context context) {
        if (type == 1) {
            new FingerprintSetRequest().send(context, canSet);
        } else if (type == 2) {
            new FingerprintCloseRequest().close(context);
        } else if (type == 3) {
            new FingerprintStatusChecker(context).queryStatus();
        } else if (type == 4) {
            // The local state is only read on API 23 and above when a stored token exists;
            // otherwise it is -1, which FingerprintActivity treats as "use the password".
            int openFingerState = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && new FingerPrintHelper(context.getApplicationContext()).containsToken()
                    ? LogicUtil.getOpenFingerState(true, context) : -1;
            FingerprintActivity.launch(context, openFingerState, 4, uuid);
        } else {
            // Unknown types only report through uploadSentry and start nothing.
            ExceptionUtil.uploadSentry("");
        }
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original checked exception propagates as is;
        // the RuntimeException return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
