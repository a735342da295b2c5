/*
 * Serves a JavaScript verification request from a web page. It checks the message, starts the
 * native flow named by verifyMode through VerifyRouter, and answers the page through a JsCallback.
 * The reply code is 0 on success, 3 for an invalid request, and 7 for a failure or an unsupported
 * mode. All flows share one ControllerCallback field, which replies on the JsCallback saved by the
 * latest handleRequest call.
 */
package sdk.internal;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONObject;

public class VerifyJsHandler extends FinanceHandler<VerifyMsg> {

    private JsCallback jsCallback;

    @Override
    protected void handleRequest(WebView webView, Context context, VerifyMsg msg, JsCallback callback) {

        // A rejected request answers code 3 at once and starts no flow, and the saved jsCallback
        // is left unchanged.
        if (msg == null || !msg.isRequestValid() || webView.getContext() == null) {
            ExceptionUtil.uploadSentry("EP1817_P");
            callback.confirm(createRep(3, null));
            return;
        }
        // Saved before any flow starts so the shared controllerCallback can reply. A second
        // request made before the first finishes replaces it, and from then on results go to the
        // newer callback.
        jsCallback = callback;
        // An empty or missing faceVerifyType counts as withVerify, so only a humanFace request
        // with an explicit other value reaches the unsupported branch.
        final String faceVerifyType = TextUtils.isEmpty(msg.faceVerifyType) ? "withVerify" : msg.faceVerifyType;
        switch (msg.verifyMode) {
            case "SMS":
                // SMS and Voice differ only in the boolean flag and in passing null versus an
                // empty string. The QUICK_PAY cases make the same call with the target card id and
                // masked mobile filled in.
                VerifyRouter.verifySms(context, null, msg.uuid, null, false, null, controllerCallback);
                break;
            case "Voice":
                VerifyRouter.verifySms(context, null, msg.uuid, "", true, null, controllerCallback);
                break;
            case "humanFace":
                // Any other faceVerifyType value starts nothing and answers code 7 at once.
                if (TextUtils.equals(faceVerifyType, "withVerify")) {
                    VerifyRouter.verifyFace(context, msg.uuid, null, controllerCallback);
                } else if (TextUtils.equals(faceVerifyType, "withoutVerify")) {
                    VerifyRouter.verifyFaceNoAudit(context, msg.uuid, controllerCallback);
                } else {
                    FinanceRep faceRep = createRep(7, null);
                    faceRep.retDesc = "暂不支持该方式验证";
                    callback.confirm(faceRep);
                }
                break;
            case "touchID":
                VerifyRouter.verifyFinger(context, msg.uuid, controllerCallback);
                break;
            case "QUICK_PAY_RISK_SMS":
                VerifyRouter.verifySms(context, msg.targetQuickPayId, msg.uuid, "", false, msg.targetMaskMobile, controllerCallback);
                break;
            case "longPwd":
                VerifyRouter.verifyPwdSecondary(context, msg.uuid, null, controllerCallback);
                break;
            case "shortPwd":
                VerifyRouter.verifyPwd(context, msg.uuid, null, controllerCallback);
                break;
            case "QUICK_PAY_VVC":
                VerifyRouter.verifySms(context, msg.targetQuickPayId, msg.uuid, "", true, msg.targetMaskMobile, controllerCallback);
                break;
            default:
                // Unknown modes are reported to Sentry and answer code 7, with the same
                // unsupported message as an unknown face type.
                ExceptionUtil.uploadSentry("EP1818_P");
                FinanceRep rep = createRep(7, null);
                rep.retDesc = "暂不支持该方式验证";
                callback.confirm(rep);
                break;
        }
    }

    @Override
    protected VerifyMsg buildMsgFromJson(JSONObject json) {
        return new VerifyMsg(json);
    }

    private ControllerCallback controllerCallback = new ControllerCallback() {

        @Override
        public void dealResult(ControllerResult result) {
            // Success answers code 0 with the result JSON, adding verifyId from otherParams when
            // it is present. Failure answers code 7 with the controller's code and message, the
            // same code used for unsupported modes.
            if (result.isSuccess) {
                VerifyResult2 verifyResult = new VerifyResult2(result.code, result.msg, true);
                JSONObject resultData = result.otherParams;
                if (resultData != null) {
                    verifyResult.verifyId = resultData.optString("verifyId");
                }
                jsCallback.confirm(createRep(0, verifyResult.toJson()));
            } else {
                VerifyResult2 verifyResult = new VerifyResult2(result.code, result.msg, false);
                jsCallback.confirm(createRep(7, verifyResult.toJson()));
            }

        }
    };
}
