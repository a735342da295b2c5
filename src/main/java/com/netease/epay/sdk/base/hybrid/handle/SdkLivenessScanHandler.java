/*
 * Starts a face liveness check for a web page by routing to the "face" controller. The bizType is
 * chosen from the request's audit flag, and the controller's outcome is relayed to the page. The
 * reply is sent only from the controller callback, not when handleRequest returns.
 */
package com.netease.epay.sdk.base.hybrid.handle;

import android.content.Context;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

public class SdkLivenessScanHandler extends FinanceHandler<BaseMsg> {
    /**
     * Carried from buildMsgFromJson to handleRequest, and false until a request sets it.
     */
    private boolean audit;

    @Override
    protected BaseMsg buildMsgFromJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optBoolean yields false for a missing key, which selects "verify_noAudit".
            audit = jsonObject.optBoolean("audit");
        }
        return null;
    }


    @Override
    protected void handleRequest(WebView webView, Context context, BaseMsg msg, final JsCallback jsCallback) {
        final JSONObject obj = new JSONObject();
        if (audit) {
            LogicUtil.jsonPut(obj, "bizType", "verify");
        } else {
            LogicUtil.jsonPut(obj, "bizType", "verify_noAudit");
        }
        ControllerRouter.route("face", context, obj, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                FinanceRep rep;
                if(result.isSuccess){
                    rep = FinanceRep.createRep(0, command);
                }else {
                    // A failed result passes its own code and message through to the page instead
                    // of a fixed code.
                    rep = FinanceRep.createRep(result.code, result.msg, command);
                }
                jsCallback.confirm(rep);
            }
        });
    }
}
