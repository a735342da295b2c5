/*
 * Runs a password-free payment for a MeldaToController and falls back to the normal cashier when
 * that path is unavailable. execute may first route to "queryAccountBind" and then checks the
 * demotion config. Only after that does it post "passwd_free_pay.htm" with the order id. Every
 * outcome ends in controller.deal, and results carry isMeldaTo 1 for a password-free success or 0
 * for a normal-cashier result. A server demand for the default cashier leads to a toast and the
 * normal "pay" route. Retcode 130032 opens a dialog that can retry the request with the server's
 * repeatCallInfo.
 */
package com.netease.epay.sdk.meldato.ui;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.PasswdFreePayDemotionConfig;
import com.netease.epay.sdk.base.ui.AbsPreCheckAction;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.meldato.MeldaToController;
import com.netease.epay.sdk.meldato.R;
import com.netease.epay.sdk.meldato.model.ResponseResultData;

import org.json.JSONException;
import org.json.JSONObject;

public class MeldaToAction extends AbsPreCheckAction {
    private static final String ORDER_ID = "orderId";
    private static final String IS_PASSWD_FREE_PAY = "isMeldaTo";
    /**
     * Set by casting the controller passed to the constructor, so any other BaseController subtype
     * throws ClassCastException there.
     */
    final MeldaToController controller;

    public MeldaToAction(SdkActivity act, BaseController controller) {
        super(act, controller);
        this.controller = (MeldaToController) controller;
    }

    @Override
    public void execute() {
        preHandleBeforeFreePay();
    }

    private void preHandleBeforeFreePay() {
        // Payment waits for account binding when the bus asks for it; a failed binding ends the
        // flow with the binding result's code and message.
        if (controller.getBus().needBindUrsAccount) {
            ControllerRouter.route("queryAccountBind", act, null, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if (result.isSuccess) {
                        startFreePay();
                    } else {
                        controller.deal(new BaseEvent(result.code, result.msg, act));
                    }
                }
            });
        } else {
            startFreePay();
        }
    }

    private void startFreePay() {
        // When demoted, isFreePayDemotion has already shown the toast and started the normal
        // cashier, so no password-free request is sent.
        if (isFreePayDemotion()) {
            return;
        }
        startPay(null);
    }

    private boolean isFreePayDemotion() {
        // The tip comes from the config, and the default fail string is used when the tip is
        // empty; the true result stops the caller from also sending the request.
        if (PasswdFreePayDemotionConfig.query().freePayDemotion()) {
            String freePayDemotionTips = PasswdFreePayDemotionConfig.query().getFreePayDemotionTips();
            showPayFailToastAndPay(TextUtils.isEmpty(freePayDemotionTips) ? act.getString(R.string.epaysdk_passwd_free_pay_fail) : freePayDemotionTips);
            return true;
        }
        return false;
    }

    /**
     * Forwards every normal-cashier result, success or failure, to the controller with the
     * activity attached.
     */
    private void startCommonPay() {
        ControllerRouter.route("pay", act, null, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                BaseEvent event = new BaseEvent(result.code, result.msg, act);
                JSONObject object = new JSONObject();
                // isMeldaTo 0 marks a result that came from the normal cashier.
                LogicUtil.jsonPut(object, IS_PASSWD_FREE_PAY, 0);
                event.obj = object;
                controller.deal(event);
            }
        });
    }

    private void startPay(JSONObject repeatCallInfo) {
        // The body is the JsonBuilder base plus orderId; repeatCallInfo is nested only on a retry
        // from the coupon dialog, and a first call passes null.
        JSONObject object = new JsonBuilder().build();
        LogicUtil.jsonPut(object, ORDER_ID, controller.orderId);
        if (repeatCallInfo != null) {
            JSONObject jsonObject = new JSONObject();
            LogicUtil.jsonPutAll(jsonObject, repeatCallInfo);
            LogicUtil.jsonPut(object, "repeatCallInfo", jsonObject);
        }
        HttpClient.startRequest("passwd_free_pay.htm", object, false, act, new AbsNetCallback<ResponseResultData>() {
            @Override
            public void success(FragmentActivity act, ResponseResultData rsData) {
                BaseEvent event = new BaseEvent(ErrorConstant.SUCCESS, "免密支付成功", act);
                JSONObject object = new JSONObject();
                // isMeldaTo 1 marks a password-free success.
                LogicUtil.jsonPut(object, IS_PASSWD_FREE_PAY, 1);
                event.obj = object;
                controller.deal(event);
            }

            @Override
            public void onUnhandledFail(FragmentActivity act, NewBaseResponse response) {
                super.onUnhandledFail(act, response);
                // Reports EP2110 and then ends the flow with the server's retcode and retdesc.
                ExceptionUtil.uploadSentry("EP2110");
                controller.deal(new BaseEvent(response.retcode, response.retdesc, act));
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                ResponseResultData rsData = (ResponseResultData) response.result;
                // A response whose body produced no ResponseResultData gets no special handling
                // here.
                if (rsData == null) {
                    return false;
                }
                // The fallback check runs before the coupon check, so a response with
                // routeToDefaultCashier and retcode 130032 goes to the normal cashier and never
                // shows the dialog.
                if (rsData.routeToDefaultCashier) {
                    showPayFailToastAndPay(TextUtils.isEmpty(response.retdesc) ? act.getString(R.string.epaysdk_passwd_free_pay_fail) : response.retdesc);
                    return true;
                }
                if (TextUtils.equals(response.retcode, "130032")) {//优惠券核销失败对话框
                    showUseCouponsFailDialog(response.retdesc, rsData.repeatCallInfo);
                    return true;
                }
                return false;
            }

            @Override
            public ResponseResultData onBodyJson(String body) {
                // Only two fields are read: a missing routeToDefaultCashier reads as false and a
                // missing repeatCallInfo as null. A body that is not valid JSON reports EP2109 and
                // is left to the superclass parser.
                try {
                    ResponseResultData result = new ResponseResultData();
                    JSONObject json = new JSONObject(body);
                    result.routeToDefaultCashier = json.optBoolean("routeToDefaultCashier", false);
                    result.repeatCallInfo = json.optJSONObject("repeatCallInfo");
                    return result;
                } catch (JSONException e) {
                    ExceptionUtil.uploadSentry("EP2109");
                    return super.onBodyJson(body);
                }
            }
        });
    }

    /**
     * Both the demotion path and the server fallback use this method, so the user sees the reason
     * before the normal cashier opens.
     */
    private void showPayFailToastAndPay(String msg) {
        ToastUtil.show(act, msg, Toast.LENGTH_LONG);
        startCommonPay();
    }

    /**
     * The left button ends the flow with FC0000. The right button sends the request again with the
     * failed response's repeatCallInfo, so another 130032 opens this dialog again.
     */
    private void showUseCouponsFailDialog(String message, JSONObject repeatCallInfo) {
        TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getLeft() {
                return act.getString(R.string.epaysdk_passwd_free_pay_cancel);
            }

            @Override
            public String getRight() {
                return act.getString(R.string.epaysdk_passwd_free_pay_continue);
            }

            @Override
            public void leftClick() {
                exit("FC0000", "用户手动退出该业务");
            }

            @Override
            public void rightClick() {
                startPay(repeatCallInfo);
            }

            @Override
            public String getMsg() {
                return message;
            }
        }).show(act.getSupportFragmentManager(), "showUseCouponsFailDialog");
    }

    private void exit(String code, String msg) {
        controller.deal(new BaseEvent(code, msg, act));
    }
}
