/*
 * Turns certain payment error responses into a two-button dialog. Its buttons retry through the
 * pay selector, raise a limit through face verification, or end the payment with the error.
 * handleError chooses a dialog callback by retcode, then either shows it or, for installment
 * payments, shows a toast and passes the error to the pay controller. It returns true only when
 * one of its codes matched, so the caller can handle other errors itself. Several paths finish the
 * activity and restart PayingActivity, resetting CoreData.biz to BIZ_Epay first when its type is
 * 802.
 */
package app.pay;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayingActivity;

/**
 * 支付中处理错误
 */
public class PayErrorHandler {

    /**
     * Written into the pay controller after the face verification for retcode 017109. The no-arg
     * constructor leaves it null, and then the controller's value is kept.
     */
    private String returnPayType;

    public PayErrorHandler() {

    }

    public PayErrorHandler(String returnPayType) {
        this.returnPayType = returnPayType;
    }

    /**
     * Returns true when the retcode matched a handled code and a dialog or toast was shown. It
     * returns false for any other code, and also when resp or activity is null.
     */
    public boolean handleError(final NewBaseResponse resp, final FragmentActivity activity) {
        if (resp != null && activity != null) {
            TwoButtonMessageFragment.ITwoBtnFragCallback dialogCallback = null;
            // For 017109 the left button reopens the pay selector or restarts the payment page.
            // The right button routes to the "face" controller with "promote_limit".
            if ("017109".equals(resp.retcode)) {

                dialogCallback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {

                    @Override
                    public String getMsg() {
                        return resp.retdesc;
                    }

                    @Override
                    public String getLeft() {
                        return activity.getResources().getString(R.string.epaysdk_change_paymethod);
                    }

                    @Override
                    public String getRight() {
                        return activity.getResources().getString(R.string.epaysdk_up_limit);

                    }

                    @Override
                    public void leftClick() {
                        // Inside PayingActivity the pay selector opens in place. From any other
                        // activity the biz is restored and the activity is replaced by a new
                        // PayingActivity.
                        if (activity instanceof PayingActivity) {
                            PaySelectorFragment.openPaySelector(activity);
                        } else {
                            restoreEpayBiz();
                            activity.finish();
                            PayingActivity.start(activity);
                        }
                    }

                    @Override
                    public void rightClick() {
                        // The result is never checked, so success or failure of face verification
                        // both restart the payment page, with returnPayType applied first when it
                        // is non-empty.
                        ControllerRouter.route("face", activity, ControllerJsonBuilder.getFaceJson("promote_limit", null), new ControllerCallback() {
                            @Override
                            public void dealResult(ControllerResult result) {
                                PayController payController = ControllerRouter.getController("pay");
                                if (payController != null && !TextUtils.isEmpty(returnPayType))
                                    payController.returnPayType = returnPayType;
                                restoreEpayBiz();
                                activity.finish();
                                PayingActivity.start(activity);
                            }
                        });
                    }
                };
            } else if ("017110".equals(resp.retcode) || "017111".equals(resp.retcode) ||
                    ErrorConstant.changeBankList.contains(resp.retcode) || ErrorConstant.changeBankNeedUpdateList.contains(resp.retcode)) {
                // Codes 017110 and 017111 and those in the two change-bank lists share this
                // dialog. Its left button ends the payment with the error and its right button
                // changes the payment method. getLeft is not overridden here.
                dialogCallback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {

                    @Override
                    public String getMsg() {
                        return resp.retdesc;
                    }

                    @Override
                    public String getRight() {
                        return activity.getResources().getString(R.string.epaysdk_change_paymethod);

                    }

                    @Override
                    public void leftClick() {
                        // The activity is finished before the error event is dispatched. Without a
                        // pay controller the failure goes straight to ExitUtil.failCallback with
                        // the same code and description.
                        activity.finish();
                        PayController payController = ControllerRouter.getController("pay");
                        if (payController != null) {
                            payController.deal(new BaseEvent(resp.retcode, resp.retdesc, activity));
                        } else {
                            ExitUtil.failCallback(resp.retcode, resp.retdesc);
                        }
                    }

                    @Override
                    public void rightClick() {
                        if (activity instanceof PayingActivity) {
                            //  银行变更特殊处理
                            if (ErrorConstant.changeBankNeedUpdateList.contains(resp.retcode)) {
                                activity.finish();
                                PayController payController = ControllerRouter.getController("pay");
                                if (payController != null) {
                                    payController.refreshBankList = true;
                                }
                                PayingActivity.start(activity);
                            } else {
                                PaySelectorFragment.openPaySelector(activity);
                            }
                        } else {
                            // Outside PayingActivity every code in this group restarts the page.
                            // refreshBankList is set only for the need-update list, and before
                            // start so the new page sees it.
                            restoreEpayBiz();
                            activity.finish();
                            if (ErrorConstant.changeBankNeedUpdateList.contains(resp.retcode)) {    //需要刷新银行列表处理
                                PayController payController = ControllerRouter.getController("pay");
                                if (payController != null) {
                                    payController.refreshBankList = true;
                                }
                            }
                            PayingActivity.start(activity);
                        }
                    }
                };
            } else if ("017130".equals(resp.retcode)) {
                // For 017130 the right button starts face verification and restarts the page
                // whatever the result. It does not restore the biz or apply returnPayType. The
                // left button ends the payment as in the group above.
                dialogCallback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {

                    @Override
                    public String getMsg() {
                        return resp.retdesc;
                    }

                    @Override
                    public String getRight() {
                        return activity.getResources().getString(R.string.epaysdk_face_verify);

                    }

                    @Override
                    public void leftClick() {
                        activity.finish();
                        PayController payController = ControllerRouter.getController("pay");
                        if (payController != null) {
                            payController.deal(new BaseEvent(resp.retcode, resp.retdesc, activity));
                        } else {
                            ExitUtil.failCallback(resp.retcode, resp.retdesc);
                        }
                    }

                    @Override
                    public void rightClick() {
                        ControllerRouter.route("face", activity, ControllerJsonBuilder.getFaceJson("promote_limit", null), new ControllerCallback() {
                            @Override
                            public void dealResult(ControllerResult result) {
                                activity.finish();
                                PayingActivity.start(activity);
                            }
                        });
                    }
                };
            }

            if (dialogCallback != null) {
                PayController payController = ControllerRouter.getController("pay");
                //分期，支持toast的错误码直接toast+走报错的回调
                if (payController != null && "installment".equals(BaseData.payType) && !"017130".equals(resp.retcode)) {
                    ToastUtil.show(activity, resp.retdesc);
                    payController.deal(new BaseEvent(resp, activity));
                } else {
                    LogicUtil.showFragmentInActivity(TwoButtonMessageFragment.getInstance(dialogCallback), activity);
                }
                return true;
            }
        } else {
            // A null resp or activity is only reported to Sentry, and the method then returns
            // false.
            ExceptionUtil.uploadSentry("EP1904_P");
        }
        return false;
    }

    private void restoreEpayBiz() {
        // 恢复Biz
        if (CoreData.biz.type() == 802) {
            CoreData.biz = BizType.BIZ_Epay;
        }
    }
}
