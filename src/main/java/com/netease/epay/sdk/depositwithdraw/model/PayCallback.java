/*
 * Handles the server reply to a deposit or withdrawal request. On success it copies the withdrawal
 * id and amounts into fields and stores the finish-time text on the selected card. If no short
 * password exists, it first routes through the "setPwd" controller. It then shows a toast and,
 * after a delay, either opens the withdrawal success page or reports success to the "dw"
 * controller. The fields are written in success and read later inside the delayed runnable.
 * Balance and bank-change failures get a two-button dialog, and other failures fall back to the
 * parent handling.
 */
package com.netease.epay.sdk.depositwithdraw.model;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import account.withdraw.DwValidateStep;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.ToastResult;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.ui.DWTransparentActivity;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;
import com.netease.epay.sdk.depositwithdraw.ui.WithdrawSuccActivity;

import org.json.JSONObject;

public class PayCallback<T> extends NetCallback<DepositWithdraw> {

    /**
     * Copied from the reply in success. When the reply carries no id it stays null, and the
     * success event is then sent without a payload.
     */
    private String withdrawId = null;
    private String totalAmount;
    private String actualAmount;
    private String handFee;

    @Override
    public void success(final FragmentActivity activity, DepositWithdraw depositWithdraw) {
        withdrawId = depositWithdraw.withdrawId;
        totalAmount = depositWithdraw.totalAmount;
        actualAmount = depositWithdraw.actualAmount;
        handFee = depositWithdraw.handFee;
        // The selected card is looked up twice. The non-null check on the first lookup guards the
        // write, and any exception from it is reported under this code rather than thrown.
        if (!TextUtils.isEmpty(depositWithdraw.finishTimeDesc) && Card.getSelectedCard(DepositWithdrawController.selectedCardIndex) != null) {
            try {
                Card.getSelectedCard(DepositWithdrawController.selectedCardIndex).finishTimeDesc = depositWithdraw.finishTimeDesc;
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0002");
            }
        }

        // Without a short password the user goes through the password-setting flow first. The exit
        // then runs whatever that flow returns, since dealResult ignores its result.
        if (BaseData.hasShortPwd) {
            succ_exit(activity);
        } else {
            ControllerRouter.route("setPwd", activity, ControllerJsonBuilder.getSetPwdJson(false, false), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult controllerResult) {
                    succ_exit(activity);
                }
            });
        }
    }

    private void succ_exit(final FragmentActivity activity) {
        LogicUtil.showFragmentInActivity(null, activity);
        // The message uses the deposit text when biz type is 2 and the withdrawal-request text
        // otherwise.
        ToastResult.makeToast(activity, true, CoreData.biz.type() == 2 ? "充值成功" : "提现申请成功").show();

        // Only an SdkActivity gets the follow-up routing; for any other activity the toast is the
        // whole result.
        if (activity instanceof SdkActivity) {
            // Runs 500 ms later on the UI thread, after the toast has been shown.
            UIDispatcher.runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    DepositWithdrawController controller = ControllerRouter.getController("dw");
                    if (controller != null) {
                        // With biz type 3 and the controller asking for the success page, the
                        // current screen closes. The success page then receives the id and the
                        // three amounts saved in success.
                        if (CoreData.biz.type() == 3 && controller.isShowWithdrawSuccessPage()) {
                            activity.finish();
                            Bundle bundle = new Bundle();
                            bundle.putString("withdrawId", withdrawId);
                            bundle.putString("totalAmount", totalAmount);
                            bundle.putString("actualAmount", actualAmount);
                            bundle.putString("handFee", handFee);
                            JumpUtil.go2Activity(activity, WithdrawSuccActivity.class, bundle);
                        } else {
                            // Otherwise the controller gets a SUCCESS event, with a JSON object
                            // holding withdrawId attached only when an id exists.
                            BaseEvent event = new BaseEvent(ErrorConstant.SUCCESS, null ,activity);
                            if (withdrawId != null) {
                                JSONObject result = new JSONObject();
                                LogicUtil.jsonPut(result, "withdrawId", withdrawId);

                                event.obj = result;
                            }
                            controller.deal(event);
                        }
                    } else {
                        // With no controller registered under "dw", success goes straight to
                        // ExitUtil.
                        ExitUtil.successCallback();
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onLaterDeal(FragmentActivity activity, NewBaseResponse response) {
        DWTransparentActivity.launch(activity, null);
    }

    @Override
    public void onUIChanged(FragmentActivity activity, NewBaseResponse response) {
        DwValidateStep.showValidateFragment(activity);
    }

    /**
     * Hook run after the parent's default failure handling. It does nothing here, so a subclass
     * can add its own reaction to codes not matched in onUnhandledFail.
     */
    protected void other_toast_issue(NewBaseResponse response, final FragmentActivity activity) {

    }

    @Override
    public void onUnhandledFail(final FragmentActivity activity, final NewBaseResponse response) {
        // A retcode in either list opens a dialog whose text is the server's retdesc. The right
        // button reopens the card sheet so another payment method can be picked, and the left one
        // passes the failure on to the controller.
        if (ErrorConstant.balanceErrorList.contains(response.retcode) || ErrorConstant.changeBankList.contains(response.retcode)) {
            TwoButtonMessageFragment tbmf = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public void rightClick() {
                    // The card sheet exists only on DepositWithdrawActivity; on any other activity
                    // the right button does nothing.
                    if (activity instanceof DepositWithdrawActivity) {
                        ((DepositWithdrawActivity) activity).showCardSheet();
                    }
                }

                @Override
                public String getMsg() {
                    return response.retdesc;
                }

                @Override
                public void leftClick() {
                    DepositWithdrawController controller = ControllerRouter.getController("dw");
                    if (controller != null) {
                        controller.deal(new BaseEvent(response, activity));
                    }
                }

                @Override
                public String getRight() {
                    return "更换支付方式";
                }
            });
            LogicUtil.showFragmentInActivity(tbmf, activity);
        } else {
            super.onUnhandledFail(activity, response);
            other_toast_issue(response, activity);
        }
    }
}
