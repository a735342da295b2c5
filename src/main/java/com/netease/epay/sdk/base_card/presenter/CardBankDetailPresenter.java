/*
 * Drives the card-bank detail page: it parses the supported banks from the fragment arguments,
 * keeps the chosen card, and on "next" either hands off to AddCardOpenLogic for a target bank or
 * queries the bank form and opens it in a WebView. When the form query fails with "050003" for a
 * user without verified identity, it starts face verification and stores the returned verifyId.
 * After that it runs "next" again, so the repeated query carries that id. initArguments and
 * setSelectedCard must run before "next" for a form to be fetched.
 */
package com.netease.epay.sdk.base_card.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.IdentityInfo;
import com.netease.epay.sdk.base.model.QueryBankFormInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.INetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_card.biz.AddCardOpenLogic;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CardBankDetailPresenter {
    /**
     * When the risk face type has this value, needFaceVerify does not start face verification.
     */
    public static final String RISK_FACE_AUDITING = "auditing";
    protected CardBankDetailFragment host;
    protected SdkActivity actv;
    public SupportBankCard card;
    protected SupportAddBank bank;
    protected String supportBanksJson;

    /**
     * 控制器相关:实名信息
     */
    private String certNo;
    private String trueName;

    /**
     * Filled from the face flow's "verifyId"; once non-empty it is sent with every later bank-form
     * query.
     */
    private String livenessId;

    AddCardOpenLogic openLogic;

    public CardBankDetailPresenter(CardBankDetailFragment host) {
        this.host = host;
        // The host must already be attached, and its activity must be an SdkActivity or this cast
        // throws ClassCastException.
        actv = (SdkActivity) host.getActivity();
        openLogic = new AddCardOpenLogic(host, this);
    }

    public void initRealNameInfo(String certNo, String trueName) {
        this.certNo = certNo;
        this.trueName = trueName;
    }

    /**
     * Reads "addcard_support_banks" and parses it into SupportAddBank. The host layout is updated
     * even when parsing yields null, and the right-side action is shown only when a help address
     * exists.
     */
    public void initArguments() {
        Bundle bundle = host.getArguments();
        if (bundle != null) {
            supportBanksJson = bundle.getString("addcard_support_banks");
            bank = SdkGson.getGson().fromJson(supportBanksJson, SupportAddBank.class);
            host.updataCardChooseLayout(bank);
            if (bank != null) {
                host.setRightShow(!TextUtils.isEmpty(bank.helpAddress));
            }

        }
    }

    /**
     * Also writes the static SupportAddBank.payCard, so the choice is visible outside this
     * presenter.
     */
    public void setSelectedCard(SupportBankCard card) {
        this.card = card;
        SupportAddBank.payCard = card;
    }

    public void doneClick() {
        next();
    }

    public String getHelpAddress() {
        if (bank != null) {
            return bank.helpAddress;
        }
        return null;
    }

    /**
     * 下一步的逻辑：目标银行则打开外部应用，否则查询银行表单
     */
    protected void next() {
        // Without a selected card the click does nothing.
        if (card == null) {
            return;
        }
        if (openLogic.isTargetBank(card)) {
            openLogic.openOuterApp();
            return;
        }
        go2BankForm();
    }

    /**
     * On success it records a tracking event with the client request id and opens the form in a
     * WebView, titled with the bank name from the arguments.
     */
    public void go2BankForm() {
        queryBankForm("BANK_FORM", new AbsNetCallback<QueryBankFormInfo>() {

            @Override
            public void success(FragmentActivity activity, QueryBankFormInfo data) {
                HashMap<String, String> mapTrack = new HashMap<>();
                mapTrack.put("result", "SUCCESS");
                mapTrack.put("frid", clientRequestId);
                host.trackData(null, "bankPage", "callResult", mapTrack);
                if (data != null && data.bankForm != null) {
                    WebViewActivity.launchForFormData(activity, data.bankForm,
                            bank.bankName,
                            getHelpAddress());
                } else {
                    // A success without a form is reported to Sentry and no page is opened.
                    ExceptionUtil.uploadSentry("EP1501_P");
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                Map<String, String> mapTrack = new HashMap<>();
                mapTrack.put("result", "FAILED");
                mapTrack.put("errorSource", "after");
                mapTrack.put("errorCode", response.retcode);
                mapTrack.put("errorMsg", response.retdesc);
                mapTrack.put("frid", clientRequestId);
                host.trackData(null, "bankPage", "callResult", mapTrack);
            }

            // Returns true only when needFaceVerify has started the face flow.
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                return needFaceVerify(response);
            }
        });
    }

    /**
     * Sends the real-name data from initRealNameInfo to the "face" controller. On success it
     * stores the verifyId and calls next() again, which repeats the form query; a failed result
     * does nothing.
     */
    protected void goRealName() {
        JSONObject extra = ControllerJsonBuilder.getFaceJson("risk", null);
        LogicUtil.jsonPut(extra, "sceneType", "unverified_identityInParam");
        LogicUtil.jsonPut(extra, "certNo", certNo);
        LogicUtil.jsonPut(extra, "trueName", trueName);
        ControllerRouter.route("face", actv, extra, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult retObj) {
                if (retObj.isSuccess) {
                    JSONObject jsonParameter = retObj.otherParams;
                    if (jsonParameter != null) {
                        livenessId = jsonParameter.optString("verifyId");
                    }
                    next();
                }
            }
        });
    }

    public void setShortPwd(String shortPwd) {
        ((IShortPwdConfig) actv).setShortPwd(shortPwd);
    }

    /**
     * For example, an unidentified user with retcode "050003" and faceType "risk" starts
     * goRealName and returns true. With faceType "auditing", a null faceType, or an identified
     * user, it returns false.
     */
    public boolean needFaceVerify(NewBaseResponse response) {
        IdentityInfo identityInfo = BaseData.identityInfo;
        if (identityInfo == null || !identityInfo.identified) {
            if ("050003".equals(response.retcode)) {
                if (response.riskType.faceType != null && !RISK_FACE_AUDITING.equals(response.riskType.faceType)) {
                    goRealName();
                    return true;
                }
            }
        }
        return false;
    }

    public JSONObject getJsonForCard() {
        return new JsonBuilder()
                .addBizType()
                .build();
    }

    public <T> void queryBankForm(String queryType, INetCallback<T> callback) {
        JSONObject json = getJsonForCard();
        // An empty livenessId is left out, so the first query carries no liveness field.
        if (!TextUtils.isEmpty(livenessId)) {
            LogicUtil.jsonPut(json, "livenessId", livenessId);
        }
        LogicUtil.jsonPut(json, "queryType", queryType);
        // A selected card is required here, because its bankId is read without a null check.
        LogicUtil.jsonPut(json, "bankId", card.bankId);
        HttpClient.startRequest("query_bank_form.htm", json, false, actv, callback);
    }

    /**
     * Builds a new list, so changes to it do not touch bank.agreementInfos. The card's own
     * agreement goes first: with bank agreements [A, B] and card agreement C, the result is [C, A,
     * B].
     */
    public ArrayList<SignAgreementInfo> getCurrentSignAgreementInfos() {
        ArrayList<SignAgreementInfo> agreementInfoList = bank != null && bank.agreementInfos != null ?
                new ArrayList<>(bank.agreementInfos) :
                new ArrayList<>();

        if (card != null) {
            if (card.agreementInfo != null) {
                agreementInfoList.add(0, card.agreementInfo);
            }
        }
        return agreementInfoList;
    }

    /**
     * Lets AddCardOpenLogic react when the page returns to the foreground, for example after the
     * outer app opened by next().
     */
    public void hostResume() {
        openLogic.hostResume();
    }

}
