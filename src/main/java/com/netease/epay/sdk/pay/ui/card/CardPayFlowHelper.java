/*
 * Handles the short-password step around card binding. checkNeedSetPwd decides whether a short
 * password must be set, takes one cached in the pay controller or routes to the setPwd flow, then
 * calls onShortPwdReady, which subclasses override to continue. submitShortPwd sends the held
 * password to set_short_pay_pwd.htm and clears it, and finishCardAdd selects the bound card and
 * opens the paying page when the card is usable. The password lives in this object and is mirrored
 * into PayController so a later check can reuse it.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.SignCardData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayCrossModuleData;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.together.SetPwdNetCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑卡流程辅助类。处理绑卡后短密码的设置及进入支付页的跳转
 */
public class CardPayFlowHelper {
    /**
     * Holds the negation of BaseData.hasShortPwd at the last check; true means the caller must
     * wait for onShortPwdReady.
     */
    public boolean needSetPwd = false;
    private String shortPwd = null;//短支付密码

    /**
     * Returns needSetPwd; when true, onShortPwdReady runs at once from a cached password or later
     * from the setPwd result, and when false the caller continues itself.
     */
    public boolean checkNeedSetPwd(FragmentActivity activity) {
        needSetPwd = !BaseData.hasShortPwd;
        PayController payController = ControllerRouter.getController("pay");
        if (payController != null)
            shortPwd = payController.getShortPwd();
        if (needSetPwd) {
            if (!TextUtils.isEmpty(shortPwd)) {
                onShortPwdReady();
            } else {
                // Opens the password page; a result that is not successful restarts
                // CardPayActivity and closes the current activity.
                ControllerRouter.route("setPwd", activity, ControllerJsonBuilder.getSetPwdJson(true, false, null, 2), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {//进入输入短密码页面，并监听返回值
                        if (result.isSuccess) {
                            try {
                                PayController payController = ControllerRouter.getController("pay");
                                if (payController != null) {
                                    // The password is stored only when the pay controller exists,
                                    // but onShortPwdReady runs either way; a missing psw key
                                    // throws and ends in an FC1003 error event.
                                    shortPwd = result.otherParams.getString("psw");
                                    payController.setShortPwd(shortPwd);
                                }
                                onShortPwdReady();
                            } catch (JSONException e) {
                                ExceptionUtil.handleException(e, "EP1930_P");
                                dispatchErrorEvent(activity, "FC1003", "SDK\u5185\u90e8\u51fa\u73b0\u9519\u8bef\u9000\u51fa");
                            }
                        } else {
                            JumpUtil.go2Activity(activity, CardPayActivity.class, null);
                            activity.finish();
                        }
                    }
                });
            }
        }
        return needSetPwd;
    }

    public void clearShortPwd() {
        shortPwd = null;
    }

    protected void onShortPwdReady() {
        //override me
    }

    public void submitShortPwd(FragmentActivity activity, SignCardData cardData) {//有短密码时先提交设置短密码，请求结束后再完成绑卡
        // With no held password and no card data the call does nothing.
        if (!TextUtils.isEmpty(shortPwd)) {
            JSONObject data = new JsonBuilder().addBizType().build();
            LogicUtil.jsonPut(data, "shortPayPwd", shortPwd);
            LogicUtil.jsonPut(data, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
            SetPwdNetCallBack setPwdNetCallBack = new SetPwdNetCallBack(activity) {
                @Override
                protected void goNextStep(boolean showSuccessDialog) {
                    // goNextStep runs after the set-password request, so card completion waits for
                    // it; a failed set only adds a tracking event.
                    if (cardData != null) {
                        finishCardAdd(activity, cardData);
                    }
                    if (!showSuccessDialog) {//上报设置短密码失败
                        Watch.Builder builder = new SWBuilder();
                        builder.action("OneKeyAddCardPaySetPwdFail").errorCode("EP1954");
                        PacManHelper.eat(builder.build());
                    }
                }
            };
            HttpClient.startRequest("set_short_pay_pwd.htm",
                    data, false, activity, setPwdNetCallBack);
            // Cleared right after the request starts, so a second call does not submit the same
            // password again.
            clearShortPwd();
        } else if (cardData != null) {
            finishCardAdd(activity, cardData);
        }
    }

    private void finishCardAdd(FragmentActivity activity, SignCardData cardData) {
        //卡可用时记录其快捷支付id并进入支付页
        PayController payController = ControllerRouter.getController("pay");
        if (payController != null && cardData != null && cardData.cardInfo != null) {
            // Only a card marked USEABLE is selected and opens PayingActivity; the activity is
            // finished in every case.
            if ("USEABLE".equals(cardData.cardInfo.useable)) {
                payController.selectedQuickPayId = cardData.cardInfo.getBankQuickPayId();
                PayingActivity.launch(activity);
            }
        }
        if (activity != null)
            activity.finish();
        // preAuth and oneClickAddCardPay flows flag that the card add succeeded on its own.
        if ("preAuth".equals(BaseData.payType) || "oneClickAddCardPay".equals(BaseData.payType)) {
            PayCrossModuleData.isOnlyAddCardSucc = true;
        }
    }

    public void dispatchErrorEvent(FragmentActivity activity, String code, String msg) {
        PayController payController = ControllerRouter.getController("pay");
        // Without a pay controller no error event is sent and the activity just finishes.
        if (payController != null) {
            payController.deal(new BaseEvent(code, msg, activity));
        } else {
            activity.finish();
        }
    }
}
