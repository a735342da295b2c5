package com.netease.epay.sdk.risk;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.ui.RiskActivity;

import org.json.JSONObject;

/**
 * "risk": the server asked for one more proof before it goes on (riskType: "payPassword",
 * "payShortPassword", "payFingerPrint", "sms", "ursPassword", "ursSms" or "riskNotice"). start()
 * shows that challenge; deal() ends with "000000" once the server took the answer.
 */
public class RiskController extends BaseController {
    private final String riskType;
    private final String uuid;
    private final String ursAccount;
    /** The challenge is answered with items of security_validate.htm. */
    public final boolean validItem;
    /** The user passed a face check before, and may switch to one instead. */
    public final boolean faceVerified;
    public final boolean canSwitchFace;
    public final JSONObject params;

    public RiskController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        params = json == null ? new JSONObject() : json;
        riskType = params.optString("riskType", "payPassword");
        uuid = params.optString("uuid", null);
        ursAccount = params.optString("ursAccount", null);
        validItem = params.optBoolean("validItem", false);
        faceVerified = params.optBoolean("hasFaceVerify", false);
        canSwitchFace = params.optBoolean("canSwitchFace", false);
    }

    /** Switches the challenge to a face check: the flow ends as the face check does. */
    public static void switchToFace(FragmentActivity activity, String passwordType, String uuid) {
        JSONObject face = ControllerJsonBuilder.getFaceJson("risk", uuid);
        LogicUtil.jsonPut(face, "replacedChallenge", passwordType);
        ControllerRouter.route("face", activity, face, result -> {
            RiskController controller = ControllerRouter.getController("risk");
            if (controller != null && result.isSuccess) {
                BaseEvent event = new BaseEvent(result.code, result.msg, activity);
                event.obj = result.otherParams;
                controller.deal(event);
            }
        });
    }

    @Override
    public void start(Context context) {
        super.start(context);
        Intent intent = new Intent(context, RiskActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The flow the challenge belongs to, for the face check that may replace it. */
    public String getUuid() {
        return uuid;
    }

    public String getRiskType() {
        return riskType;
    }

    public String getUrsAccount() {
        return ursAccount;
    }

    @Override
    public void deal(BaseEvent event) {
        super.deal(event);
        LogicUtil.finishActivity(event.activity);
        if (callback == null) {
            exitSDK(event);
        } else {
            ControllerResult result = new ControllerResult(event.code, event.msg);
            if (event.obj instanceof JSONObject) {
                result.otherParams = (JSONObject) event.obj;
            }
            exitByCallBack(result);
        }
    }
}
