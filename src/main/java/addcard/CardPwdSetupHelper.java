/*
 * Asks for a short payment password when the card flow has none, then submits it together with the
 * result of signing the card. checkSetPwd must run first, because it reads and stores shortPayPwd,
 * which submitSignResult later sends to set_short_pay_pwd.htm. The sign result then goes to the
 * "card" controller as an event. onPwdSet is an empty hook that runs once a password is known,
 * either right away or after the set-password flow succeeds.
 */
package addcard;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.CardActivityEvent;
import com.netease.epay.sdk.base.model.SignCardData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.CardNavigator;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.together.SetPwdNetCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class CardPwdSetupHelper {

    /**
     * Set by each checkSetPwd call; it is false when no "card" controller exists or when that
     * controller reports the card is not ready.
     */
    public boolean cardReady = false;
    private String shortPayPwd = null;

    /**
     * The return value is known at once, while the set-password flow and onPwdSet may complete
     * later through the callback. If the card is not ready, neither onPwdSet nor the password flow
     * runs.
     */
    public boolean checkSetPwd(final FragmentActivity activity){
        final AddOrVerifyCardController cardController = ControllerRouter.getController("card");
        cardReady = cardController != null && cardController.isCardReady();
        if (cardReady) {
            shortPayPwd = cardController.getShortPayPwd();
            if (TextUtils.isEmpty(shortPayPwd)) {
                ControllerRouter.route("setPwd", activity, ControllerJsonBuilder.getSetPwdJson(true, false, null, 1), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult callbackModel) {
                        if (callbackModel.isSuccess){
                            try {
                                if (cardController != null) {
                                    // On success the password is read from the "psw" key; it is
                                    // kept here and also in the controller.
                                    shortPayPwd = callbackModel.otherParams.getString("psw");
                                    cardController.setShortPayPwd(shortPayPwd);
                                }
                                onPwdSet();
                            } catch (JSONException e) {
                                ExceptionUtil.handleException(e, "EP0408");
                                dealError(activity, "FC0502", "SDK内部出现错误退出");
                            }
                        }else {
                            // When the set-password flow fails or is cancelled, the add-card
                            // screen restarts with the controller's addCardType and this activity
                            // closes. Nothing happens if no controller exists.
                            final AddOrVerifyCardController controller = ControllerRouter.getController("card");
                            if(controller != null) {
                                CardNavigator.startAddCard(activity, controller.addCardType);
                                activity.finish();
                            }
                        }

                    }
                });

            } else {
                onPwdSet();
            }
        }
        return cardReady;
    }

    protected void onPwdSet(){

    }

    public void submitSignResult(final FragmentActivity activity, final NewBaseResponse<SignCardData> response){
        // With no stored password, the server request is skipped and the sign result goes on with
        // isSetPsw false.
        if (!TextUtils.isEmpty(shortPayPwd)) {
            JSONObject resultJson = new JsonBuilder().addBizType()
                    .build();
            LogicUtil.jsonPut(resultJson, "shortPayPwd", shortPayPwd);
            LogicUtil.jsonPut(resultJson, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
            HttpClient.startRequest("set_short_pay_pwd.htm", resultJson, false, activity, new SetPwdNetCallBack(activity) {
                @Override
                protected void goNextStep(boolean isSetPsw) {
                    // isSetPsw comes from SetPwdNetCallBack, so the controller can tell whether
                    // the password was set on the server.
                    dealSignResult(activity, response, isSetPsw);
                }
            });
        } else {
            dealSignResult(activity, response, false);
        }
    }

    private void dealSignResult(final FragmentActivity activity, NewBaseResponse<SignCardData> response, boolean isSetPsw) {
        BaseEvent baseEvent = new BaseEvent(response.retcode, response.retdesc, activity);
        CardActivityEvent cardEvent = new CardActivityEvent();
        // quickPayId and mobilePhone are filled only when the response carries card info;
        // otherwise they stay unset.
        if (response.result != null && response.result.cardInfo != null) {
            cardEvent.quickPayId = response.result.cardInfo.getBankQuickPayId();
            cardEvent.mobilePhone = response.result.cardInfo.getMobilePhone();
        }
        cardEvent.isSetPsw = isSetPsw;
        baseEvent.obj = cardEvent;
        final AddOrVerifyCardController controller = ControllerRouter.getController("card");
        // Without a "card" controller, the event is dropped and the activity is left open.
        if (controller != null) {
            controller.deal(baseEvent);
        }
    }

    /**
     * Reports an error through the "card" controller; if none exists, the activity is simply
     * closed.
     */
    public void dealError(FragmentActivity activity, String code, String desc){
        final AddOrVerifyCardController controller = ControllerRouter.getController("card");
        if(controller != null)
            controller.deal(new BaseEvent(code, desc, activity));
        else
            activity.finish();
    }

}
