/*
 * Runs device registration either without UI or through RegisterActivity, reading its options from
 * the business JSON given to the constructor. start either launches the activity, which later
 * reports back through deal, or runs RegisterDeviceRequest directly with resultCallback, whose
 * outcome ends the controller through exitByCallBack. On the path without UI, success returns the
 * bus data as the result object, and failure carries the server's retcode and retdesc.
 */
package com.netease.epay.sdk.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.Constants;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegisterController extends BaseController {
    private boolean needUI;
    private boolean mustCookie;
    private boolean needLoading;
    private String reRegisterSalt;//是否为重新注册，若为重新注册，则需要携带盐
    private String epayToken;

    /**
     * Used only on the path without UI: success reports code 000000 with the bus object attached
     * as obj, and failure passes the response's code and description through unchanged.
     */
    private RegisterDeviceRequest.RegisterCallback resultCallback = new RegisterDeviceRequest.RegisterCallback() {
        @Override
        public void onSuccess() {
            ControllerResult result = new ControllerResult("000000", null, null, null);
            result.obj = getBus();
            exitByCallBack(result);
        }

        @Override
        public void onFail(NewBaseResponse response) {
            exitByCallBack(new ControllerResult(response.retcode, response.retdesc, null, null));
        }
    };

    public DeviceRegisterController(JSONObject busDataObj, ControllerCallback controllerCallback) {
        super(busDataObj, controllerCallback);
        try {
            // getBoolean throws when isNeedUI is missing or not a boolean, so that key is
            // required; the other keys fall back to false, true and empty strings.
            needUI = busDataObj.getBoolean("isNeedUI");
            mustCookie = busDataObj.optBoolean("isMustCookie", false);
            needLoading = busDataObj.optBoolean("isNeedLoading", true);
            reRegisterSalt = busDataObj.optString("reRegisterSalt");
            epayToken = busDataObj.optString("epayToken");
        } catch (JSONException e) {
            // 不声明受检异常，原样抛出
            throw sneakyThrow(e);
        }
    }

    @Override
    public void deal(BaseEvent event) {
        // On success the controller exits first, with the event's activity, and then finishes that
        // activity unless it is already finishing; RESULT_OK is set only when AppUtils.isEpayApp
        // holds and the activity is a RegisterActivity, which matches the startActivityForResult
        // branch in start.
        if (event.isSuccess) {
            exitByCallBack(new ControllerResult(event.code, event.msg, null, event.activity));
            if (event.activity != null && !event.activity.isFinishing()) {
                if (AppUtils.isEpayApp(event.activity) && event.activity instanceof RegisterActivity) {
                    event.activity.setResult(FragmentActivity.RESULT_OK);
                }
                event.activity.finish();
            }
        } else {// 失败直接进行回调
            // Failure skips exitByCallBack and leaves the activity open, reporting the code and
            // message straight to the global exit callback.
            Constants.EXIT_CALLBACK.callback(event.code, event.msg);
        }
    }

    @Override
    public void start(Context context) {
        if (needUI) {
            Intent intent = new Intent(context, RegisterActivity.class);
            // CLEAR_TOP clears any activities above an existing RegisterActivity in the task
            // instead of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isMustCookie", mustCookie);
            intent.putExtra("isNeedLoading", needLoading);
            if (context instanceof Activity && AppUtils.isEpayApp(context)) {// 是epay则存在业务场景，需要回传结果
                LogUtil.v("start RegisterActivity ForResult");
                ((Activity) context).startActivityForResult(intent, 9999);
            } else {// 不是epay，则能确定不存在业务场景，start且不care结果
                // A non-Activity context has no task of its own, so NEW_TASK is needed for
                // startActivity to succeed from it.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } else {
            RegisterDeviceRequest request = new RegisterDeviceRequest(context, getBus(), resultCallback);
            // A missing or empty salt means a first registration; a non-empty salt switches the
            // request to re-register mode.
            if (!TextUtils.isEmpty(reRegisterSalt)) {
                request.setReRegister(true, reRegisterSalt);
            }
            if (!TextUtils.isEmpty(epayToken)) {
                request.setEpayToken(epayToken);
            }
            request.execute();
        }
    }

    /**
     * Rethrows any Throwable without declaring it, because the cast to T is unchecked, so the
     * checked JSONException leaves the constructor as it is; the RuntimeException return type only
     * lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
