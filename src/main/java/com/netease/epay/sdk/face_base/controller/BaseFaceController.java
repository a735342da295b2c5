/*
 * Holds the face-verification settings read from the launch JSON and builds the request body that
 * the face screens send. The transparent activities call getDataForFace and checkUnidentified to
 * choose and fill their requests, and the H5 upload step writes verifyId back into this
 * controller. deal ends the flow: it may show a success toast, then hands code, message and
 * verifyId either to the caller's callback or, with no callback, to exitSDK.
 */
package com.netease.epay.sdk.face_base.controller;

import android.text.TextUtils;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.ToastResult;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFaceController extends BaseController {
    protected String bizType;
    protected String quickPayId;
    public String sceneType;
    protected String certNo;
    public String trueName;
    public String bindAccountId;
    protected boolean getFaceMainInfo = false;
    /**
     * Read from the UUID key, and later sent as the uuid field when the result is fetched.
     */
    public String uuid;
    /**
     * Empty until the H5 upload succeeds and stores the server's orderNo here; deal returns it
     * only when it is non-empty.
     */
    public String verifyId;

    public BaseFaceController(JSONObject jsonObject, ControllerCallback controllerCallback) throws JSONException {
        super(jsonObject, controllerCallback);
        // bizType is the only required key: getString throws JSONException when it is missing, so
        // construction fails. The other keys use opt* reads, so a missing string becomes an empty
        // string and a missing flag becomes false.
        this.bizType = jsonObject.getString("bizType");
        this.uuid = jsonObject.optString("UUID");
        this.getFaceMainInfo = jsonObject.optBoolean("getFaceMainInfo");
        this.sceneType = jsonObject.optString("sceneType");
        this.quickPayId = jsonObject.optString("quickPayId");
        this.certNo = jsonObject.optString("certNo");
        this.trueName = jsonObject.optString("trueName");
        this.bindAccountId = jsonObject.optString("bindAccountId");
    }

    public String getBizType() {
        return this.bizType;
    }

    @Override
    public void deal(BaseEvent baseEvent) {
        // Shows a success toast on every successful event except when bizType is "verify", and
        // does this before either exit path.
        if (baseEvent.isSuccess && !"verify".equals(bizType)) {
            ToastResult.makeToast(baseEvent.activity, true, "\u9A8C\u8BC1\u6210\u529F").show();
        }


        // With no callback, verifyId can only travel back inside the event's obj, so it is set
        // there before exitSDK.
        if (callback == null) {
            //无回调时将verifyId放入事件返回
            if (!TextUtils.isEmpty(verifyId)) {
                baseEvent.obj = verifyId;
            }
            exitSDK(baseEvent);
            return;
        }

        //验证结果其他参数返回
        JSONObject params = null;
        // params stays null when there is no verifyId, so the callback result carries no extra
        // data in that case.
        if (!TextUtils.isEmpty(verifyId)) {
            params = new JSONObject();
            try {
                params.put("verifyId", verifyId);
            } catch (JSONException e) {
                ExceptionUtil.handleException(e, "EP0205_P");
            }
        }
        ControllerResult result = new ControllerResult(baseEvent.code, baseEvent.msg, params, baseEvent.activity);
        exitByCallBack(result);
    }

    /**
     * Starts from the common JsonBuilder body and adds sceneType only when it is non-empty.
     * Identity fields are added only when checkUnidentified is also true. quickPayId is added on
     * its own whenever it is non-empty.
     */
    public JSONObject getDataForFace() {
        JSONObject data = new JsonBuilder().build();
        if (!TextUtils.isEmpty(sceneType)) {
            LogicUtil.jsonPut(data, "sceneType", sceneType);
            // certNo, trueName and bindAccountId are AES-encrypted with a key from DigestUtil for
            // the top bus and then Base64-encoded. bindAccount is sent only when bindAccountId is
            // non-empty.
            if (checkUnidentified()) {
                //加密
                String cryptoKey = DigestUtil.getAesKey(ControllerRouter.getTopBus());
                try {
                    LogicUtil.jsonPut(data, "certNo", SdkBase64.encode(AES.encode(certNo, cryptoKey)));
                    LogicUtil.jsonPut(data, "trueName", SdkBase64.encode(AES.encode(trueName, cryptoKey)));
                    if (!TextUtils.isEmpty(bindAccountId)) {
                        LogicUtil.jsonPut(data, "bindAccount", SdkBase64.encode(AES.encode(bindAccountId, cryptoKey)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (!TextUtils.isEmpty(quickPayId)) {
            LogicUtil.jsonPut(data, "quickPayId", quickPayId);
        }
        return data;
    }

    /**
     * True only for sceneType "authBind", "unverified_identityInParam" or
     * "platform_identityInParam". In those cases the identity comes from the launch JSON and not
     * from the server. The constructor leaves sceneType empty rather than null when absent, so the
     * equals calls on it work.
     */
    public boolean checkUnidentified() {
        if ("authBind".equals(sceneType)) {
            return true;
        }
        if (sceneType.equals("unverified_identityInParam") || sceneType.equals("platform_identityInParam")) {
            return true;
        }
        return false;

    }


}
