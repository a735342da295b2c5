/*
 * Runs the add-card flow and reports its result to the "card" controller. When the activity is
 * created, it registers a local broadcast receiver for the one-key add-card finish action and
 * shows AddCardFragment. Depending on the intent and the controller, it may also fetch demote
 * rules, check whether the account has a short password, and upload device risk info. When the
 * broadcast arrives, setShortPwd decides whether a short password still has to be set, then
 * finishWithResult either passes a success event to the controller or restarts add-card. The
 * receiver must stay registered from onCreateSdkActivity until onDestroy.
 */
package com.netease.epay.sdk.card.ui;

import addcard.AddCardFragment;
import addcard.OneKeyAddCardHandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.CardActivityEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.risk_info.RiskInfo;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base.util.RedirectHandlerImpl;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.biz.GetDemoteCfgBiz;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.CardNavigator;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;
import com.netease.epay.sdk.together.SetPwdNetCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于加卡
 */

public class AddCardActivity extends FragmentLayoutActivity implements ICardConfigMade, RedirectHandler, IShortPwdConfig {

    /**
     * Built lazily by getConfig and cached, so it stays as it was built on first access.
     */
    AddCardConfig config;

    /**
     * Maps four error codes to AddCardFragment as the redirect page; any other code returns null,
     * meaning no redirect page.
     */
    private RedirectHandler redirectHandler = new RedirectHandlerImpl(this) {
        @Override
        protected Class<?> getRedirectPageByCode(String code) {
            switch (code) {
                case "016003":
                case "016072":
                case "016073":
                case "017004":
                    return AddCardFragment.class;
                default:
                    return null;
            }
        }
    };
    

    @Override
    protected String getExitDialogMsg() {
        return getString(R.string.epaysdk_quit_addcard_warming);
    }

    @Override
    protected String interceptExitDialogLeft() {
        return getString(R.string.epaysdk_exit);
    }

    @Override
    protected String interceptExitDialogRight() {
        return getString(R.string.epaysdk_go_ahead_bind_card);
    }

    @Override
    protected void exitDialogLeftClick() {
        // The fragment in the content container may not be AddCardFragment, so the quit click is
        // tracked only when it is.
        Fragment currFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (currFragment instanceof AddCardFragment) {
            AddCardFragment currAddCardFragment = (AddCardFragment) currFragment;
            currAddCardFragment.trackEvent("cancelPop", "quitButton", "click", null);
        }
        // Exits whether or not the click was tracked.
        realExit();
    }

    @Override
    protected void exitDialogRightClick() {
        // The continue choice only records the click; the activity stays open to keep binding the
        // card.
        Fragment currFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (currFragment instanceof AddCardFragment) {
            AddCardFragment currAddCardFragment = (AddCardFragment) currFragment;
            currAddCardFragment.trackEvent("cancelPop", "continueButton", "click", null);
        }
    }

    @Override
    public boolean isRedirectOccur(String errorCode) {
        return redirectHandler.isRedirectOccur(errorCode);
    }

    @Override
    public void handleRedirect(String errorCode, String errorDesc) {
        // The suggested action is tracked before delegating, so it is recorded even if the
        // redirect does not navigate.
        DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", errorCode, errorDesc);
        redirectHandler.handleRedirect(errorCode, errorDesc);
    }

    @Override
    public void exitNotify(ErrorConstant.CUSTOM_CODE customCodeEnum) {
        // If no "card" controller is registered, the exit notification is dropped.
        AddOrVerifyCardController controller = ControllerRouter.getController("card");
        if (controller != null) {
            controller.deal(new BaseEvent(customCodeEnum, this));
        }
    }

    @Override
    public AddCardConfig getConfig() {
        // The type defaults to 3 when there is no intent or no "type" extra; once cached, the same
        // config is returned on later calls.
        if (config == null) {
            int type = 3;
            Intent intent = getIntent();
            if (intent != null) {
                type = intent.getIntExtra("type", 3);
            }
            config = AddCardConfig.getAddCardConfigByType(type);
        }
        return config;
    }


    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateSdkActivity so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(AddCardActivity.this).unregisterReceiver(quickPayReceiver);
    }

    @Override
    public Fragment getFirstFragment() {
        // Returns null because the content fragment is set in onCreateSdkActivity according to the
        // entry path.
        return null;
    }


    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);

        // Registered before any early return, so the forgot-password path also receives the finish
        // broadcast.
        IntentFilter filter = new IntentFilter("action_one_key_add_card_finish");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(quickPayReceiver, filter);

        Intent intent = getIntent();
        // The forgot-password entry shows the fragment and returns at once, so it skips the demote
        // rules, the account check and the risk upload.
        if (intent != null && intent.getBooleanExtra("intent_AddCard_isforgetPwd", false)) {
            setContentFragment(new AddCardFragment());
            return;
        }

        AddOrVerifyCardController controller = ControllerRouter.getController("card");
        if (controller != null) {
            int type = controller.addCardType;
            // Type 3 applies the addCardDegrade rule and type 4 applies addCardUpgradeDegrade;
            // other types fetch no demote rules, and a failed fetch is ignored.
            if (type == 3) {
                new GetDemoteCfgBiz().execute(this, new GetDemoteCfgBiz.Callback() {

                    @Override
                    public void onSuccess(DemoteCfgData demoteCfgData) {

                        DemoteCfgData.processRuleResult(AddCardActivity.this, demoteCfgData.addCardDegrade);
                    }

                    @Override
                    public void onFail() {

                    }
                });
            } else if (type == 4) {
                new GetDemoteCfgBiz().execute(this, new GetDemoteCfgBiz.Callback() {

                    @Override
                    public void onSuccess(DemoteCfgData demoteCfgData) {

                        DemoteCfgData.processRuleResult(AddCardActivity.this, demoteCfgData.addCardUpgradeDegrade);
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }
        }

        // With a custom short password, the fragment is shown without the account check or risk
        // upload, because the password comes from the controller.
        if (controller != null && !TextUtils.isEmpty(controller.getCustomShortPwd())) {
            setContentFragment(new AddCardFragment());
            return;
        }

        setContentFragment(new AddCardFragment());

        // BaseData.hasShortPwd is static; once true, the account request is skipped and risk info
        // is uploaded at once.
        if (BaseData.hasShortPwd) {
            uploadRiskInfo();
        } else {
            HttpClient.startRequest("get_account_info.htm", AddOrVerifyCardController.getBaseJsonBuilder().build(), false, this, new NetCallback<AccountInfoDto>(){
                @Override
                public void success(FragmentActivity activity, AccountInfoDto accountInfoDto) {
                    AccountInfoDto.Info accountInfo = accountInfoDto.accountInfo;
                    // Only ever sets the flag to true; a missing info object or false leaves the
                    // flag as it was.
                    if (accountInfo != null && accountInfo.hasShortPwd) {
                        BaseData.hasShortPwd = true;
                    }
                }

                @Override
                public void onResponseArrived() {
                    super.onResponseArrived();
                    uploadRiskInfo();
                }
            });
        }

    }

    private BroadcastReceiver quickPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras still finishes the flow, with a null quickPayId.
            if (intent != null && intent.getExtras() != null) {
                setShortPwd(intent.getExtras().getString("quickPayId"));
            } else {
                setShortPwd(null);
            }
        }
    };

    @Override
    public void setShortPwd(String quickPayId) {
        // The add-card success broadcast goes out only for a non-empty quickPayId; the
        // short-password step below runs either way.
        if (!TextUtils.isEmpty(quickPayId)) {
            Intent intent = new Intent("com.netease.epay.sdk.add.card.suc");
            intent.putExtra("quickPayId", quickPayId);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        AddOrVerifyCardController controller = ControllerRouter.getController("card");
        // If the controller needs a short password, a custom one is sent straight to
        // set_short_pay_pwd.htm with an encode factor from the top bus, otherwise the setPwd
        // controller is routed to; if none is needed, the flow finishes as a success.
        if (controller != null && controller.needSetShortPwd()) {
            String customShortPwd = controller.getCustomShortPwd();
            if (!TextUtils.isEmpty(customShortPwd)) {
                JSONObject json = new JsonBuilder().build();
                LogicUtil.jsonPut(json, "shortPayPwd", customShortPwd);
                LogicUtil.jsonPut(json, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
                HttpClient.startRequest("set_short_pay_pwd.htm", json, false, this, new SetPwdNetCallBack(this){
                    @Override
                    protected void goNextStep(boolean isSetSuccess) {
                        finishWithResult(isSetSuccess, quickPayId);
                    }
                });
            } else {
                ControllerRouter.route("setPwd", AddCardActivity.this, ControllerJsonBuilder.getSetPwdJson(false, false, null, 1), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        finishWithResult(result.isSuccess, quickPayId);
                    }
                });
            }
        } else {
            finishWithResult(true, quickPayId);
        }
    }

    @Override
    public void startActivity(Intent intent) {

        // Registers the oneKeyAddCardResult hybrid handler before every activity launch, so any
        // page started from here can deliver that result.
        Hybrid.addHandlerType("oneKeyAddCardResult", OneKeyAddCardHandler.class);

        super.startActivity(intent);


    }

    private void uploadRiskInfo() {

        // Only the exact value "OFF" disables the upload; any other value, including a missing
        // one, lets it proceed.
        String riskInfoSwitch = ConfigQuery.getInstance().query("epaysdk_aos_risk_info_switch");
        if ("OFF".equals(riskInfoSwitch)) {
            return;
        }
        // Parameters are built in a callback rather than in advance; if JSON building throws, the
        // base parameters are sent without riskInfo.
        HttpClient.startRequest("upload_risk_info.htm", new IParamsCallback() {
            @Override
            public JSONObject getJsonObject() {
                RiskInfo riskInfo = RiskInfo.createRiskInfo(AddCardActivity.this);
                JSONObject json = AddOrVerifyCardController.getBaseJsonBuilder().build();
                try {
                    JSONObject riskInfoJson = riskInfo.toJson();
                    if (riskInfoJson != null) {
                        riskInfoJson.put("type", "DeviceExtraInfo");
                        json.put("riskInfo", riskInfoJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json;
            }
        }, false, null, new NetCallback<Object>() {
            // The upload's result is not used; the flow never waits on it.
            @Override
            public void success(FragmentActivity activity, Object data) {

            }
        });
    }

    private void finishWithResult(boolean isSetShortPwdSuccess, String quickPayId) {
        // A failed password step starts add-card again with the controller's type, then this
        // activity finishes; no event is passed to the controller.
        if (!isSetShortPwdSuccess) {
            AddOrVerifyCardController controller = ControllerRouter.getController("card");
            if (controller != null) {
                CardNavigator.startAddCard(this, controller.addCardType);
            }
        } else {
            CardActivityEvent cardActivityEvent = new CardActivityEvent();
            cardActivityEvent.quickPayId = quickPayId;
            cardActivityEvent.isSetPsw = isSetShortPwdSuccess;
            BaseEvent baseEvent = new BaseEvent(ErrorConstant.SUCCESS, "", this);
            // Success with an empty quickPayId is reported with code FC0504 instead of the plain
            // success code, for example when the broadcast had no extras.
            if (TextUtils.isEmpty(quickPayId)) {
                baseEvent.code = "FC0504";
            }
            baseEvent.obj = cardActivityEvent;

            AddOrVerifyCardController controller = ControllerRouter.getController("card");
            if (controller != null) {
                controller.deal(baseEvent);
            }
        }
        // Runs in both branches, so this activity always closes once a result is decided.
        finish();
    }
}
