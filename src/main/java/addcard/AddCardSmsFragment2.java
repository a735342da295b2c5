/*
 * Drives the SMS-confirmation step of binding a bank card: it asks the server to send a
 * verification code (send_sign_authcode.htm) with the card details encrypted, then submits the
 * entered code to sign.htm. onViewReady looks up the button and prompt views that both request
 * callbacks write to, so it must run before any response arrives. loadArguments builds the
 * CardPwdSetupHelper whose onPwdSet continues into requestSignCard, so submitCode either waits for
 * that hook or signs at once. The quickPayId and smsAttach returned by the send step are carried
 * into the sign request, and a successful sign is passed to the helper through submitSignResult.
 */
package addcard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.model.AddCardInfo;
import com.netease.epay.sdk.base.model.SignCardData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base_card.biz.AddCardLogic;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddCardSmsFragment2 extends AddCardSmsPresenter {
    /**
     * Set by submitCode and read by requestSignCard, which can run later from onPwdSet, so it must
     * survive until the password step finishes.
     */
    private String authCode;
    /**
     * Created in loadArguments; submitCode dereferences it without a null check, so loadArguments
     * has to run first.
     */
    private CardPwdSetupHelper signConfirm;
    SendSmsButton sendSmsButton;
    TextView topInfoText;


    public AddCardSmsFragment2(AddCardSmsFragment fragment) {
        super(fragment);
    }

    @Override
    public void sendSms() {
        fragment.trackEvent("codeInput", "getCodeButton", "click");
        // Card number, phone, holder name, ID number, expiry and CVV2 go through
        // LogicUtil.encryptSignParams instead of being put as plain JSON fields.
        JSONObject params = AddOrVerifyCardController.newParamsBuilder().build();
        Map<String, String> sensitiveParams = new HashMap<>();
        sensitiveParams.put("cardNo", cardNumber);
        sensitiveParams.put("mobilePhone", phone);
        sensitiveParams.put("cardAccountName", accountName);
        sensitiveParams.put("certNo", certNum);
        sensitiveParams.put("validDate", creditExpire);
        sensitiveParams.put("cvv2", cvv2);
        LogicUtil.encryptSignParams(params,sensitiveParams);

        LogicUtil.jsonPut(params, "bankId", bankId);
        LogicUtil.jsonPut(params, "quickPayId", quickPayId);
        // The short-password flag is always sent as true from this path.
        LogicUtil.jsonPut(params, "setedShortPwd", true);
        LogicUtil.jsonPut(params, "phoneType", phoneType);
        LogicUtil.jsonPut(params, "prefillQuickPayId",prefillQuickPayId);
        HttpClient.startRequest("send_sign_authcode.htm", params, false, activity, new NetCallback<AddCardInfo>() {

            @Override
            public void success(FragmentActivity activity, AddCardInfo result) {
                // An empty quickPayId in the response keeps the value already held rather than
                // clearing it.
                if (!TextUtils.isEmpty(result.quickPayId))
                    quickPayId = result.quickPayId;
                // Kept so requestSignCard can echo it back as "attach" in the sign request.
                smsAttach = result.attach;
                topInfoText.setText("绑定银行卡需要短信确认\n验证码已发送至手机号：" + LogicUtil.formatPhoneNumber(phone));
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse rpData) {
                // Redirect codes go to the host activity. Any other failure restores the plain
                // prompt, shows retdesc and resets the button's cooldown so the user can request
                // again. Both branches return true.
                if (activity instanceof RedirectHandler && ((RedirectHandler) activity).isRedirectOccur(rpData.retcode)) {
                    ((RedirectHandler) activity).handleRedirect(rpData.retcode, rpData.retdesc);
                    return true;
                } else {
                    topInfoText.setText("绑定银行卡需要短信确认");
                    ToastUtil.show(activity, rpData.retdesc);
                    sendSmsButton.resetColdTime();
                    return true;
                }
            }
        });
    }

    private void requestSignCard() {
        JSONObject params = AddOrVerifyCardController.newParamsBuilder().build();

        LogicUtil.jsonPut(params, "authCode", authCode);
        LogicUtil.jsonPut(params, "quickPayId", quickPayId);
        AddOrVerifyCardController controller = ControllerRouter.getController("card");
        // uuid is added only when a "card" controller is registered and its uuid is non-empty.
        if (controller != null && !TextUtils.isEmpty(controller.uuid))
            LogicUtil.jsonPut(params, "uuid", controller.uuid);
        LogicUtil.jsonPut(params, "attach", smsAttach);

        HttpClient.startRequest("sign.htm", params, false, activity, new NetCallback<SignCardData>() {
            @Override
            public void success(FragmentActivity activity, SignCardData result) {
                Map<String,String> map = new HashMap<>();
                map.put("result","SUCCESS");
                // clientRequestId is reported as "frid" so this tracking event can be matched with
                // the request.
                map.put("frid",clientRequestId);
                fragment.trackEvent("codeInput", "finishButton","callResult" ,map);

                // The success broadcast needs cardInfo for its quickPayId; signConfirm still
                // receives the result when cardInfo is null.
                if (result.cardInfo != null) {
                    Intent intent = new Intent("com.netease.epay.sdk.add.card.suc");
                    intent.putExtra("quickPayId", result.cardInfo.getBankQuickPayId());
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
                // The parsed result is wrapped in a SUCCESS response so the helper receives it in
                // response form.
                NewBaseResponse newRp = new NewBaseResponse<>(ErrorConstant.SUCCESS, null);
                newRp.result = result;
                if (signConfirm != null) {
                    signConfirm.submitSignResult(activity, newRp);
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse rpData) {
                // Invalid-code failures show a two-button dialog carrying retdesc. The left button
                // restarts the card controller and finishes this activity, and the right button
                // has an empty handler. Other codes fall through to the default handling.
                if (AddCardLogic.isAuthCodeInvalid(rpData.retcode)) {
                    TwoButtonMessageFragment invalidFragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                        @Override
                        public String getRight() {
                            return activity.getString(R.string.epaysdk_reacquire);
                        }

                        @Override
                        public String getMsg() {
                            return rpData.retdesc;
                        }

                        @Override
                        public void leftClick() {//NOSONAR
                            AddOrVerifyCardController controller = ControllerRouter.getController("card");
                            if (controller != null) {
                                controller.start(activity);
                                activity.finish();
                            }
                        }

                        @Override
                        public void rightClick() {

                        }
                    });
                    invalidFragment.show(activity.getSupportFragmentManager(), TwoButtonMessageFragment.class.getSimpleName());
                } else {
                    super.onUnhandledFail(activity, rpData);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse rpData) {
                // The FAILED event is tracked before the redirect check, so every failure reaching
                // this method is recorded, including redirected ones.
                Map<String,String> map = new HashMap<>();
                map.put("result","FAILED");
                map.put("errorSource","after");
                map.put("errorCode",rpData.retcode);
                map.put("errorMsg",rpData.retdesc);
                map.put("frid",clientRequestId);
                fragment.trackEvent("codeInput","finishButton","callResult",map);
                if (activity instanceof RedirectHandler && ((RedirectHandler) activity).isRedirectOccur(rpData.retcode)) {
                    ((RedirectHandler) activity).handleRedirect(rpData.retcode, rpData.retdesc);
                    return true;
                }
                // The cooldown reset receives the server's flagAuthCodeEffective, and the typed
                // code is cleared so a new code can be entered.
                sendSmsButton.resetColdTime(rpData.flagAuthCodeEffective);
                fragment.clearSmsInput();
                // Code 017202 replaces the whole fragment stack with the card number page, but only
                // when the host is a FragmentLayoutActivity.
                if ("017202".equals(rpData.retcode) && activity instanceof FragmentLayoutActivity) {
                    ((FragmentLayoutActivity) activity).clearAndShowFragment(new AddCardFragment());
                    return true;
                } else {
                    return super.parseFailureBySelf(rpData);
                }
            }
        });
    }

    @Override
    public void loadArguments(Bundle bundle) {
        super.loadArguments(bundle);
        // Anonymous subclass so that finishing the password setup continues straight into the sign
        // request, using the authCode saved by submitCode.
        signConfirm = new CardPwdSetupHelper() {
            @Override
            protected void onPwdSet() {
                super.onPwdSet();
                requestSignCard();
            }
        };
    }

    @Override
    public void onViewReady() {
        fragment.showTopGuide();
        // Views are looked up on the activity rather than a fragment view; the request callbacks
        // use these fields without null checks.
        sendSmsButton = this.activity.findViewById(R.id.btn_send_sms);
        topInfoText = this.activity.findViewById(R.id.tv_addcardsms_top_info);
        sendSmsButton.setListener(this);
        sendSmsButton.sendSms(false);

        // The masked number is shown up front only for phones longer than 10 characters, for
        // example an 11-digit mobile; a null or shorter value leaves the layout's text.
        if (phone != null && phone.length() > 10)
            topInfoText.setText("绑定银行卡需要短信确认\n验证码已发送至手机号：" + LogicUtil.formatPhoneNumber(phone));
    }

    @Override
    public void submitCode(String code) {
        fragment.trackEvent("codeInput", "finishButton", "click");
        this.authCode = code;
        // A true result means password setup is pending and signing is deferred to onPwdSet; false
        // signs immediately with the code just stored.
        if (signConfirm.checkSetPwd(activity)) {
            //do nothing, wait check-pwd-success callback
        } else {
            requestSignCard();
        }
    }
}
