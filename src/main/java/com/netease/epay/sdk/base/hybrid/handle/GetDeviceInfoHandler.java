/*
 * Answers a web page's device-info request with one JSON object sent as the result of a code-0
 * reply. The object is gathered from static SDK data, the build, the host app's context and the
 * WebView's size. The request body is ignored: buildMsgFromJson yields null, and handleRequest
 * reads no field of msg.
 */
package com.netease.epay.sdk.base.hybrid.handle;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

public class GetDeviceInfoHandler extends FinanceHandler<BaseMsg> {

    @Override
    protected void handleRequest(WebView webView, Context context, BaseMsg msg, JsCallback jsCallback) {
        final FinanceRep rep = FinanceRep.createRep(0, command);

        final JSONObject result = new JSONObject();

        // antiInfo is always present in the result and falls back to an empty string when no risk
        // info is stored.
        if (BaseData.riskInfo != null) {
            LogicUtil.jsonPut(result, "antiInfo", BaseData.riskInfo.toString());
        } else {
            LogicUtil.jsonPut(result, "antiInfo", "");
        }
        // Stripping the "android" prefix leaves only the numeric version string in sdkVersion.
        LogicUtil.jsonPut(result, "sdkVersion", "android7.10.11".replace("android", ""));

        LogicUtil.jsonPut(result, "sysVersion", String.valueOf(Build.VERSION.SDK_INT));

        // Without a context, appId and appVersion are left out entirely rather than set to empty
        // values.
        if (context != null) {
            LogicUtil.jsonPut(result, "appId", context.getPackageName());
            LogicUtil.jsonPut(result, "appVersion", AppUtils.getAppVersionCode(context.getPackageName(), context));
        }
        LogicUtil.jsonPut(result, "model", BaseConstants.PHONE_MODEL_NAME);
        LogicUtil.jsonPut(result, "modelDesc", BaseConstants.PHONE_MODEL_NAME);
        if (webView != null) {
            // Measured sizes read 0 until the view has been laid out, and width and height are
            // left out when there is no WebView.
            LogicUtil.jsonPut(result, "width", String.valueOf(webView.getMeasuredWidth()));
            LogicUtil.jsonPut(result, "height", String.valueOf(webView.getMeasuredHeight()));
            LogicUtil.jsonPut(result, "scale", String.valueOf(webView.getResources().getDisplayMetrics().density));
        }
        LogicUtil.jsonPut(result, "deviceUUID", BaseData.deviceId);
        // newFingerprint is added only when a fingerprint is stored, unlike antiInfo, which always
        // has a value.
        if (BaseData.newFp != null) {
            LogicUtil.jsonPut(result, "newFingerprint", BaseData.newFp.toString());
        }
        rep.result = result;
        jsCallback.confirm(rep);
    }

    @Override
    protected BaseMsg buildMsgFromJson(JSONObject jsonObject) {
        return null;
    }
}
