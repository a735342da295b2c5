/*
 * Holds the state for the account-binding query flow and ends it. start opens the shared entrance
 * activity under the key "queryAccountBind"; BindAccountWebActivity looks the controller up by
 * that same string. updateAccountInfo adds the chosen account to a fixed JSON of binding
 * parameters and publishes it on the data bus. deal clears that JSON from the bus, reports the
 * result either by callback or by exiting the SDK, and then finishes a screen.
 */
package com.netease.epay.sdk.bindurs;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.bindurs.ui.QueryAccoutBindInfoAction;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class QueryAccountBindInfoController extends BaseController {

    /**
     * Read from the "needDemotion" key of the constructor params; optBoolean gives false when the
     * key is missing, and the field also stays false when params is null.
     */
    public boolean needDemotion;
    public FragmentActivity activity;
    private List<SignAgreementInfo> agreements;

    /**
     * Starts with the fixed keys risk_biz_type and sceneType. updateAccountInfo then adds or
     * overwrites the account keys on this same object, so calling it twice keeps only the latest
     * account.
     */
    private JSONObject bindParams = new JSONObject();

    public QueryAccountBindInfoController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        LogicUtil.jsonPut(bindParams, "risk_biz_type", "bindAccount");
        LogicUtil.jsonPut(bindParams, "sceneType", "authBind");
        if (params != null) {
            needDemotion = params.optBoolean("needDemotion");
        }
    }

    public void updateAccountInfo(String accountId, String displayAccountId, String mobileEncrypt) {
        LogicUtil.jsonPut(bindParams, "displayAccountId", displayAccountId);
        LogicUtil.jsonPut(bindParams, "accountId", accountId);
        LogicUtil.jsonPut(bindParams, "encryptMobile", mobileEncrypt);

        // The bus gets a reference to bindParams itself rather than a copy, so later changes to
        // bindParams are also seen through the bus.
        CustomerDataBus bus = getBus();
        bus.extraJsonData = bindParams;
        BaseData.updateDataBus(bus);
    }

    public void clearNeedBindUrs() {
        CustomerDataBus bus = getBus();
        bus.needBindUrsAccount = false;
        BaseData.updateDataBus(bus);
    }

    @Override
    public void deal(BaseEvent event) {
        // The bind parameters are taken off the bus before the result goes out, so the bus stops
        // carrying them once this flow ends.
        super.deal(event);
        CustomerDataBus bus = getBus();
        if (bus != null) {
            bus.extraJsonData = null;
            BaseData.updateDataBus(bus);
        }

        // With no caller callback the result goes through exitSDK. Otherwise the event code and
        // message are wrapped in a ControllerResult, and a JSONObject payload is attached as
        // otherParams.
        if (callback == null) {
            exitSDK(event);
        } else {
            ControllerResult result = new ControllerResult(event.code, event.msg);
            if (event.obj instanceof JSONObject) {
                result.otherParams = (JSONObject) event.obj;
            }
            exitByCallBack(result);
        }
        // Only one screen is finished. The event's own activity comes first, and the stored
        // activity is finished only when the event has none or it is already finishing.
        if (event.activity != null && !event.activity.isFinishing()) {
            event.activity.finish();
        } else if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }

    }

    @Override
    public void start(Context context) {
        // A new random UUID is passed on each start, so two launches never share that value.
        CommonEntranceActivity.start(context, "queryAccountBind", QueryAccoutBindInfoAction.class.getCanonicalName(), UUID.randomUUID().toString());
    }

    public List<SignAgreementInfo> getAgreements() {
        return agreements;
    }

    public void setAgreements(List<SignAgreementInfo> agreements) {
        this.agreements = agreements;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }
}
