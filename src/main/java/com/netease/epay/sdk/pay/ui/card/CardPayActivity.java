/*
 * Runs the add-card step of a payment. On creation it reads the launch extras and registers a
 * local broadcast receiver for one-key add-card completion. A configured degrade rule may then
 * stop the page; otherwise it shows the add-card fragment, or for gate-sign bank pay a bank detail
 * page found in a server bank list, and it uploads device risk info. When the broadcast arrives,
 * setShortPwd may first run short-password setup, then proceedWithQuickPayId either opens
 * PayingActivity or submits pay.htm with the quick-pay id and any coupon on the chosen card. The
 * pay controller from ControllerRouter is the state read and written along the way.
 */
package com.netease.epay.sdk.pay.ui.card;

import app.pay.AddCardFragment;
import app.pay.OneKeyAddCardHandler;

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
import com.netease.epay.sdk.base.api.IDemotePage;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.IdentityInfo;
import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.PayCardConfig;
import com.netease.epay.sdk.base.risk_info.RiskInfo;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base.util.RedirectHandlerImpl;
import com.netease.epay.sdk.base_card.biz.AddCardOpenLogic;
import com.netease.epay.sdk.base_card.biz.CardBankDetailHelper;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.base_card.model.QuerySupportAddBanksInfo;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CardPayActivity extends FragmentLayoutActivity implements RedirectHandler, IShortPwdConfig, IDemotePage {

    /**
     * When true, exitNotify returns without sending any event to the pay controller.
     */
    private boolean fromPayChooser = false;
    /**
     * Set from the "type" extra, defaulting to 0, and read only by isAddCardTypeEight.
     */
    private int addCardType;
    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {

        setContentView(R.layout.epaysdk_actv_full_fragment);
        addCardType = getIntent().getIntExtra("type", 0);

        fromPayChooser = getIntent().getBooleanExtra("IS_FROM_PAY_CHOOSER", false);

        // The receiver is registered before the degrade check, so it stays registered even when
        // that check returns early; onDestroy is where it is removed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_one_key_add_card_finish");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(shortPwdReceiver, intentFilter);

        // The degrade rule is stamped with the current order id before processRuleResult sees it;
        // a true result skips both the content page and the risk upload.
        DemoteCfgData cfgData = BaseData.sCfgData;
        if (cfgData != null) {
            DemoteCfgData.RuleResult ruleResult = cfgData.signPayDegrade;
            if (ruleResult != null) ruleResult.orderId = BaseData.getBus().orderId;
            if (DemoteCfgData.processRuleResult(this, ruleResult)) return;
        }

        initContentPage();
        uploadRiskInfo();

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
        // The quit click is tracked only when the add-card fragment is in the container, but
        // realExit runs either way.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (f instanceof AddCardFragment) {
            ((AddCardFragment) f).trackBindEvent("cancelPop", "quitButton", "click", null);
        }
        realExit();

    }

    @Override
    protected void exitDialogRightClick() {
        // Only tracking happens here; this method does not close the page.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (f instanceof AddCardFragment) {
            ((AddCardFragment) f).trackBindEvent("cancelPop", "continueButton", "click", null);
        }
    }

    @Override
    protected String getExitDialogMsg() {
        return getString(R.string.epaysdk_quit_addcard_warming);
    }

    @Override
    public void exitNotify(ErrorConstant.CUSTOM_CODE customCode) {

        // Exits that begin from the pay chooser do not notify the controller.
        if (fromPayChooser) return;
        PayController controller = ControllerRouter.getController("pay");
        if (controller != null)
            controller.deal(new BaseEvent(customCode, this));
    }

    @Override
    public Fragment getFirstFragment() {
        // Each call builds a new fragment, so callers never share one instance.
        return new AddCardFragment();
    }

    @Override
    public void gotoH5(String url) {
        PayController payController = ControllerRouter.getController("pay");
        if (null != payController) {
            payController.gotoH5(this, url);
        }
    }

    private void initContentPage() {

        PayController payController = ControllerRouter.getController("pay");
        // The gate-sign path shows no fragment until the bank list request answers, and falls back
        // to the add-card fragment there.
        if (null != payController && payController.isGateSignBankPay) {
            loadSupportBanks();
        } else setContentFragment(getFirstFragment());
    }

    private void uploadRiskInfo() {
        // 取得云控制开关的查询结果,如果云控制开关OFF，则不上传设备信息到服务端
        String status = ConfigQuery.getInstance().query("epaysdk_aos_risk_info_switch");
        if ("OFF".equals(status)) {
            return;
        }
        // 上传设备信息到服务端
        HttpClient.startRequest("upload_risk_info.htm", new IParamsCallback() {
            @Override
            public JSONObject getJsonObject() {
                RiskInfo riskInfo = RiskInfo.createRiskInfo(CardPayActivity.this);
                JSONObject params = new JsonBuilder().build();
                try {
                    JSONObject riskJson = riskInfo.toJson();
                    if (riskJson != null) {
                        riskJson.put("type", "DeviceExtraInfo");
                        params.put("riskInfo", riskJson);
                    }
                } catch (JSONException e) {
                    ExceptionUtil.handleException(e, "EP1931");
                }

                return params;
            }
        }, false, null, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object result) {

            }
        });
    }

    /**
     * The four listed codes redirect to the add-card fragment; any other code gets null from
     * getRedirectPageByCode.
     */
    private RedirectHandler redirectHandler = new RedirectHandlerImpl(this) {
        @Override
        protected Class getRedirectPageByCode(String redirectCode) {

            switch (redirectCode) {
                case "016003":
                case "016072":
                case "016073":
                case "017004":
                    return AddCardFragment.class;
            }

            return null;
        }

    };

    @Override
    public void handleRedirect(String redirectCode, String redirectData) {
        // The suggested action is tracked before it is delegated, so it is logged even if the
        // handler does nothing with the code.
        DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", redirectCode, redirectData);
        redirectHandler.handleRedirect(redirectCode, redirectData);
    }

    @Override
    public boolean isRedirectOccur(String code) {

        return redirectHandler.isRedirectOccur(code);
    }

    /**
     * A missing intent or missing extras gives a null quickPayId, which proceedWithQuickPayId
     * treats as empty and sends to PayingActivity.
     */
    private BroadcastReceiver shortPwdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String quickPayId;
            if (intent == null || intent.getExtras() == null) {
                quickPayId = null;
            } else {
                quickPayId = intent.getExtras().getString("quickPayId");
            }
            setShortPwd(quickPayId);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(shortPwdReceiver);
    }

    @Override
    public void setShortPwd(String quickPayId) {
        // If checkNeedSetPwd returns true, the helper takes over and this flow resumes from
        // onShortPwdReady with the same quickPayId; otherwise it proceeds at once.
        CardPayFlowHelper cardPayFlowHelper = new CardPayFlowHelper() {
            @Override
            protected void onShortPwdReady() {
                super.onShortPwdReady();
                proceedWithQuickPayId(quickPayId);
            }
        };

        if (cardPayFlowHelper.checkNeedSetPwd(this)) return;
        proceedWithQuickPayId(quickPayId);
    }

    private void proceedWithQuickPayId(String quickPayId) {
        PayController payController = ControllerRouter.getController("pay");
        if (null != payController) {
            // The id is stored on the controller even when it is null or empty.
            payController.quickPayId = quickPayId;
        }

        PayCardConfig payCardConfig = PayCardConfig.query();

        // Direct submission needs a non-empty id and an open oneKeyAddCardPay config; failing any
        // of these, the paying screen opens and this activity finishes.
        if (TextUtils.isEmpty(quickPayId) || payCardConfig.oneKeyAddCardPay == null || !payCardConfig.oneKeyAddCardPay.isOpen(this)) {
            PayingActivity.start(CardPayActivity.this);
            finish();
            return;
        }

        submitQuickPay(quickPayId);
    }

    @Override
    public void startActivity(Intent intent) {

        // The handler type is registered before every activity start from this page, so a hybrid
        // page opened from here can return oneKeyAddCardResult.
        Hybrid.addHandlerType("oneKeyAddCardResult", OneKeyAddCardHandler.class);
        super.startActivity(intent);
    }

    protected void loadSupportBanks() {

        JSONObject jsonParams = new JsonBuilder()
                .addBizType()
                .build();

        // The flag is added only when the CMB app is missing, and it is sent as a JSON object
        // serialized to a string inside the parameters.
        if (!AddCardOpenLogic.isCMBAppInstalled(this)) {
            JSONObject bankAppInstallFlag = new JSONObject();
            LogicUtil.jsonPut(bankAppInstallFlag, "cmbAppInstallFlag", false);
            LogicUtil.jsonPut(jsonParams, "bankAppInstallFlag", bankAppInstallFlag.toString());
        }


        HttpClient.startRequest("query_gate_sign_bank_list.htm", jsonParams, false, this, new NetCallback<QuerySupportAddBanksInfo>() {
            @Override
            public void success(FragmentActivity activity, QuerySupportAddBanksInfo response) {
                PayController payController = ControllerRouter.getController("pay");
                // The gate-sign flag is checked again on the response. When no bank matches
                // gateSignBankStyleId, or the response is empty, the add-card fragment is shown
                // instead.
                if (null != payController && payController.isGateSignBankPay) {
                    SupportAddBank supportAddBank = findMatchingBank(payController.gateSignBankStyleId, response);
                    if (supportAddBank != null) {
                        jumpToBankDetail(supportAddBank);
                        return;
                    }
                }

                setContentFragment(getFirstFragment());
            }
        });
    }

    public boolean isAddCardTypeEight() {
        return addCardType == 8;
    }

    /**
     * Returns the first bank whose bankStyleId matches, or null. TextUtils.equals also treats two
     * nulls as a match.
     */
    private SupportAddBank findMatchingBank(String bankStyleId, QuerySupportAddBanksInfo response) {
        if (response == null || response.supportBanks == null) {
            return null;
        }
        for (SupportAddBank bank : response.supportBanks) {
            if (TextUtils.equals(bank.bankStyleId, bankStyleId)) {
                return bank;
            }
        }
        return null;
    }

    /**
     * The request is a quick pay on an order with no challenge, paid through the card bound in the
     * one-key flow.
     */
    final void submitQuickPay(String quickPayId) {
        JSONObject jsonObject = new JsonBuilder()
                .addBizType()
                .build();
        LogicUtil.jsonPut(jsonObject, "quickPayId", quickPayId);
        LogicUtil.jsonPut(jsonObject, "challengeType", "none");
        LogicUtil.jsonPut(jsonObject, "payType", "gateSignPay");
        LogicUtil.jsonPut(jsonObject, "bizType", "order");
        LogicUtil.jsonPut(jsonObject, "payMethod", "quickpay");

        SupportBankCard bankCard = SupportAddBank.payCard;
        if (bankCard != null) {
            SupportCouponInfo couponInfo = bankCard.couponInfo;
            if (couponInfo != null) {
                // The coupon type picks the parameter name, and any other type adds nothing. For
                // HONGBAO, a list of "a", "b" and "c" is joined as "a,b,c", and an empty list
                // sends an empty string.
                if ("REALTIME".equals(couponInfo.couponType)) {
                    LogicUtil.jsonPut(jsonObject, "promotionId", couponInfo.id);
                } else if ("VOUCHER".equals(couponInfo.couponType)) {
                    LogicUtil.jsonPut(jsonObject, "voucherId", couponInfo.id);
                } else if ("HONGBAO".equals(couponInfo.couponType)) {
                    if (couponInfo.couponIdList != null) {
                        StringBuilder hongbaoIdStrBuilder = new StringBuilder();
                        for (int i = 0; i < couponInfo.couponIdList.size(); i++) {
                            hongbaoIdStrBuilder.append(couponInfo.couponIdList.get(i));
                            if (i < couponInfo.couponIdList.size() - 1) {
                                hongbaoIdStrBuilder.append(",");
                            }
                        }
                        LogicUtil.jsonPut(jsonObject, "hongbaoIds", hongbaoIdStrBuilder.toString());
                    }
                }
            }
        }

        // PayRequestCallback handles the reply and receives the quickPayId as well.
        HttpClient.startRequest("pay.htm", jsonObject, false, this, new PayRequestCallback(this, quickPayId));
    }

    private void jumpToBankDetail(SupportAddBank bank) {
        IdentityInfo identityInfo = BaseData.identityInfo;
        // Identity info that is present but not identified is cleared before the bank detail page
        // opens.
        if (identityInfo != null && !identityInfo.identified) {
            BaseData.identityInfo = null;
        }

        CardBankDetailHelper cardBankDetailHelper = new CardBankDetailHelper();
        // The bank is passed to the helper in its toString form.
        cardBankDetailHelper.jumpToCardBankDetail(this, bank.toString());
    }
}
