/*
 * Holds the state of the card-info step of adding a card. Bank, card number, card type and the
 * credit flag come from the fragment arguments, and choosing a bank can change them. On next, it
 * reads holder name, ID number, phone and, for credit cards, validity and CVV2 from the fragment,
 * encrypts them into the sign auth-code request and sends it. Success opens the SMS fragment.
 * Failures are tracked and may redirect, or go to face verification and then resend. A
 * prefill-mobile request can fill the phone field, and its phone type and quickPayId go into every
 * later sign request.
 */
package addcard;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.AddCardInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.model.SupportCardTypeObj;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SuggestActionFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.ui.ChooseCardBankFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CardInfoPresenter {
    SdkActivity activity;
    /**
     * True only when the arguments carried a non-empty support-bank JSON; chooseBank checks the
     * string again itself.
     */
    boolean hasSupportBanks;
    String bankId, cardNumber, cardType, validDate;
    CardInfoFragment cardFragment;
    private String accountName, supportBanksJson;
    /**
     * Decides whether validity date and CVV2 are sent and which label cardType gets; set from the
     * arguments and replaced by onBankSelected.
     */
    boolean credit;
    /**
     * Starts as a fresh object, so sendCardRequest and showSmsFragment can read phoneType and
     * quickPayId before or without a prefill response; a successful response replaces it whole.
     */
    protected PrefillMobilePhone prefillMobile = new PrefillMobilePhone();

    public CardInfoPresenter(CardInfoFragment fragment) {
        cardFragment = fragment;
        // The cast needs the fragment's host to be an SdkActivity; any other host type throws
        // ClassCastException.
        activity = (SdkActivity) fragment.getActivity();

        // With no arguments every field keeps its default and hasSupportBanks stays false.
        Bundle bundle = fragment.getArguments();
        if (bundle != null) {
            cardType = bundle.getString("addcard_card_type");
            credit = bundle.getBoolean("addcard_is_credit", false);
            cardNumber = bundle.getString("addcard_card_number");
            bankId = bundle.getString("addcard_bank_id");
            accountName = bundle.getString("addcard_account_name");
            supportBanksJson = bundle.getString("addcard_support_banks");
            hasSupportBanks = !TextUtils.isEmpty(supportBanksJson);
        }
    }

    public void chooseBank() {
        String preSetBankId = null;
        if (!TextUtils.isEmpty(bankId)) {
            // The preselection key joins card kind and bank id; for example, a credit card with
            // bank id X gives "credit,X".
            preSetBankId = (credit ? "credit," : "debit,") + bankId;
        }
        if (!TextUtils.isEmpty(supportBanksJson)) {
            // Only a FragmentLayoutActivity can swap in the bank picker; any other host gets no
            // reaction.
            if (activity instanceof FragmentLayoutActivity) {
                ChooseCardBankFragment chooseBankFragment = ChooseCardBankFragment.getInstance_SeclectMode(supportBanksJson, preSetBankId);
                ((FragmentLayoutActivity) activity).setContentFragment(chooseBankFragment);
            }
        } else {
            // Without a support-bank list the picker cannot open, so a toast is shown and an error
            // code is sent to Sentry.
            ToastUtil.show(activity, "服务异常，请关闭重试");
            ExceptionUtil.uploadSentry("EP0402");
        }
    }

    public void onNextClick() {
        cardFragment.trackEvent("cardInfoInput", "nextButton", "click");
        // For bank id "5006", a holder name matching LogicUtil.isCMBUserNameInRegex first gets a
        // two-button warning, and only the right button sends the request.
        if ("5006".equals(bankId)) {
            // Index 4 of the info layout is the account-name field, the same index that
            // sendCardRequest and showSmsFragment read.
            final String name = cardFragment.getInfoLayout().getContent(4);
            if (LogicUtil.isCMBUserNameInRegex(name)) {
                TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                    @Override
                    public String getMsg() {
                        return cardFragment.getString(R.string.epaysdk_base_cmb_name_warming, name);
                    }

                    @Override
                    public String getLeft() {
                        return cardFragment.getString(R.string.epaysdk_base_back_modify);
                    }

                    @Override
                    public String getRight() {
                        return cardFragment.getString(R.string.epaysdk_base_confirm_commit);
                    }

                    @Override
                    public void rightClick() {
                        sendCardRequest("send_sign_authcode.htm", submitCallback);
                    }
                }).show(cardFragment.getFragmentManager(), "nameWarning");
                // Returning here stops the request from going out before the user confirms in the
                // dialog.
                return;
            }
        }
        sendCardRequest("send_sign_authcode.htm", submitCallback);
    }

    /**
     * Shared by both send paths and by the resend after face verification, so every attempt gets
     * the same tracking and failure handling.
     */
    NetCallback<AddCardInfo> submitCallback = new NetCallback<AddCardInfo>() {

        @Override
        public void success(FragmentActivity activity, AddCardInfo data) {
            Map<String, String> ubtMap = new HashMap<>();
            ubtMap.put("result", "SUCCESS");
            ubtMap.put("frid", clientRequestId);
            cardFragment.trackEvent("cardInfoInput", "nextButton", "callResult", ubtMap);
            showSmsFragment(data.quickPayId, data.attach, false);
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse response) {
            Map<String, String> ubtMap = new HashMap<>();
            ubtMap.put("result", "FAILED");
            ubtMap.put("errorSource", "after");
            ubtMap.put("errorCode", response.retcode);
            ubtMap.put("errorMsg", response.retdesc);
            ubtMap.put("frid", clientRequestId);
            cardFragment.trackEvent("cardInfoInput", "nextButton", "callResult", ubtMap);

            // A code that the host activity treats as a redirect is handled there first, and the
            // other branches are not reached.
            if (activity instanceof RedirectHandler) {
                RedirectHandler redirectHandler = (RedirectHandler) activity;
                if (redirectHandler.isRedirectOccur(response.retcode)) {
                    redirectHandler.handleRedirect(response.retcode, response.retdesc);
                    return true;
                }
            }

            //需要刷脸验证，验证成功后重新发送请求
            if ("017212".equals(response.retcode)) {
                // Face verification uses the quickPayId from the failed response; on success the
                // sign request is rebuilt from the current field contents and sent again with this
                // same callback.
                ControllerRouter.route("face", activity, ControllerJsonBuilder.getFaceJson("verify", null, response.quickPayId), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (result.isSuccess) {
                            sendCardRequest("send_sign_authcode.htm", submitCallback);
                        } else {
                            if (response != null) {
                                // If verification fails, the suggested actions from the original
                                // failure are shown; with none, nothing is shown.
                                if (response.suggestActions != null && response.suggestActions.size() > 0) {
                                    SuggestActionFragment suggestActionFragment = SuggestActionFragment.newInstance(null, response.suggestActions, response.retcode, response.retdesc, false);
                                    LogicUtil.showFragmentWithConfig(suggestActionFragment, suggestActionFragment.getClass().getSimpleName(), activity, false, true);
                                }
                            }
                        }
                    }
                });
                return true;
            }

            // Any other code goes to the superclass handling.
            return super.parseFailureBySelf(response);
        }

        // Reads the fragment fields at success time, so edits made while the request was running
        // are what the SMS step gets.
        private void showSmsFragment(String mobileOid, String attach, boolean forUpgrade) {
            CardInfoFragment cardInfoFragment = cardFragment;
            if (cardInfoFragment != null) {
                String certNo = cardInfoFragment.getInfoLayout().getContent(2);
                String accountName = cardInfoFragment.getInfoLayout().getContent(4);
                String mobilePhone = cardInfoFragment.phoneInput.getContent();
                String cvv2 = cardInfoFragment.getInfoLayout().getContent(5);
                // The server's quickPayId is passed in the mobileOid position, followed by attach
                // and the prefill phone type and id.
                AddCardSmsFragment addCardSmsFragment = AddCardSmsFragment.newInstance(
                        2,
                        bankId, cardNumber, mobilePhone, certNo, accountName, validDate, cvv2, mobileOid, attach, null, forUpgrade,
                        prefillMobile.phoneType, prefillMobile.quickPayId);
                cardInfoFragment.addNextFragment2Activity(addCardSmsFragment);
            }
        }
    };

    public void requestPrefillMobile() {
        HttpClient.startRequest("get_prefill_mobile_phone.htm",
                AddOrVerifyCardController.paramsBuilder().build(),
                false, cardFragment.getActivity(), new NetCallback<PrefillMobilePhone>() {

                    @Override
                    public void success(FragmentActivity activity, PrefillMobilePhone data) {
                        // A response for a fragment that is gone or hidden is dropped, and
                        // prefillMobile keeps its old value.
                        if (cardFragment == null || !cardFragment.isVisible()) {
                            return;
                        }
                        prefillMobile = data;
                        // prefillMobile is replaced even when the phone is empty, so the new
                        // phoneType and quickPayId still go into later sign requests; only a
                        // non-empty phone is shown and tracked.
                        if (!TextUtils.isEmpty(data.mobilePhone)) {
                            cardFragment.trackEvent("cardInfoInput", "lastUseMobile", "exposure"); //查询到关联手机号才进行一次埋点
                            cardFragment.showLastUsedMobile(prefillMobile.mobilePhone);
                        }
                    }

                    @Override
                    public void onResponseArrived() {
                    }
                });
    }

    public void refreshCardType() {
        // The credit label needs both a non-empty card type and the credit flag.
        cardFragment.showCardType(!TextUtils.isEmpty(cardType) && credit,
                accountName, cardType);
    }

    public boolean isCredit() {
        return credit;
    }

    public void onBankSelected(SupportCardTypeObj bank) {
        // Any card type other than "credit" counts as debit.
        credit = "credit".equals(bank.cardType);
        // For example, bank name X with credit gives "X 信用卡"; the same field that came from the
        // arguments is overwritten.
        cardType = bank.bankName +
                (credit ? " 信用卡" : " 储蓄卡");
        bankId = bank.bankId;
        // Keeps the fragment's bank id in step with the one sent in later requests.
        cardFragment.updateBankId(bankId);
    }

    protected void sendCardRequest(String url, NetCallback<AddCardInfo> callback) {
        JSONObject json = null;
        // Both branches build the same base params; only URLs other than the sign auth-code URL
        // also carry payAdditionalInfo. Every call shown here passes the sign auth-code URL.
        if ("send_sign_authcode.htm".equals(url)) {
            json = AddOrVerifyCardController.paramsBuilder().build();
        } else {
            json = AddOrVerifyCardController.paramsBuilder().build();
            LogicUtil.jsonPut(json, "payAdditionalInfo", BaseData.payAdditionalInfo);
        }
        // The card number and personal fields are gathered in plain form and handed with json to
        // LogicUtil.encryptSignParams; bankId and the prefill fields below are put in directly.
        Map<String, String> plainParams = new HashMap<>();
        plainParams.put("cardNo", cardNumber);
        plainParams.put("mobilePhone", cardFragment.phoneInput.getContent());
        plainParams.put("cardAccountName", cardFragment.getInfoLayout().getContent(4));
        plainParams.put("certNo", cardFragment.getInfoLayout().getContent(2));

        if (credit) {
            // validDate comes only from setValidDate and is null if that was never called.
            plainParams.put("validDate", validDate);
            plainParams.put("cvv2", cardFragment.getInfoLayout().getContent(5));
        }

        LogicUtil.encryptSignParams(json, plainParams);

        LogicUtil.jsonPut(json, "bankId", bankId);
        LogicUtil.jsonPut(json, "setedShortPwd", true);
        // These come from prefillMobile, so they hold the prefill response's values or the
        // object's initial ones.
        LogicUtil.jsonPut(json, "phoneType", prefillMobile.phoneType);
        LogicUtil.jsonPut(json, "prefillQuickPayId", prefillMobile.quickPayId);

        HttpClient.startRequest(url, json, false, activity, callback);
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }
}
