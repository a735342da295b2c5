/*
 * Checks a network response for retcode "016011" and, when it matches, asks the user to re-sign
 * the bank card. The constructor copies the code and description. handleReAddCardError returns
 * false for any other code, a null host or a CardPayActivity host. With pay type "installment" and
 * a registered pay controller, it only shows a toast and passes the error to that controller.
 * Otherwise it shows a two-button dialog. The left button goes to choosing another pay method, and
 * the right button routes to the "card" controller to re-sign the current card, then restarts
 * payment or falls back to normal error handling.
 */
package app.pay;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 处理 016011 错误：提示用户重新签约银行卡的对话框
 */

public class ReAddCardHandler {
    /**
     * Remain null when the response is null, so the "016011" check fails and nothing is handled.
     */
    String retCode;
    String retDesc;
    /**
     * Assigned when the dialog is built; it keeps a reference to the callback passed to the
     * fragment.
     */
    TwoButtonMessageFragment.ITwoBtnFragCallback fragCallback;

    public ReAddCardHandler(NewBaseResponse response) {
        if (response != null) {
            retCode = response.retcode;
            retDesc = response.retdesc;
        }
    }

    /**
     * Return true if the error was handled here.
     *
     * @param host FragmentActivity Host
     * @return Return true if the error was handled here
     */
    public boolean handleReAddCardError(final FragmentActivity host) {
        if (host != null && "016011".equals(retCode)) {
            if (host instanceof CardPayActivity) {
                // Returning false leaves the error to the caller while the card-pay screen is in
                // front.
                return false;
            }

            PayController controller = ControllerRouter.getController("pay");
            // Both a registered pay controller and the installment pay type are needed; without a
            // controller, installment payments get the dialog instead.
            if (controller != null && "installment".equals(BaseData.payType)) {
                // 分期不显示弹窗，仅提示
                ToastUtil.show(host, retDesc);
                controller.deal(new BaseEvent(retCode, retDesc, host));
                return true;
            }

            SdkFragment twoButtonMessageFragment = TwoButtonMessageFragment.getInstance(fragCallback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public String getLeft() {
                    return host.getResources().getString(R.string.epaysdk_change_paymethod);
                }

                @Override
                public String getMsg() {
                    return retDesc;
                }

                @Override
                public String getRight() {
                    return host.getResources().getString(R.string.epaysdk_go_re_add_card);
                }

                @Override
                public void leftClick() {
                    // The selector opens only from PayingActivity, but the click is tracked for
                    // every host.
                    if (host instanceof PayingActivity) {
                        PaySelectorFragment.openPaySelector(host);
                    }

                    Card card = null;
                    // When the current chooser is not a Card, both tracked ids become empty
                    // strings.
                    if (PayData.nowPayChooser instanceof Card) {
                        card = (Card) PayData.nowPayChooser;
                    }

                    HashMap<String, String> map = new HashMap<>();
                    map.put("bankid", card != null ? card.bankId : "");
                    map.put("quickpayid", card != null ? card.getBankQuickPayId() : "");
                    map.put("resultdesc", retDesc);
                    DATrackUtil.trackEvent("transferPaytypeClick", "pay", "payInfo", map);
                }

                @Override
                public void rightClick() {
                    Card card = null;
                    if (PayData.nowPayChooser instanceof Card) {
                        card = (Card) PayData.nowPayChooser;
                    }

                    // The re-sign request is built from the current card, which may be null;
                    // tracking below runs right away and does not wait for the result.
                    ControllerRouter.route("card", host, ControllerJsonBuilder.getReSignCardJson(card), new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult ctrlResult) {
                            if (ctrlResult.isSuccess) {
                                String quickPayId = null;
                                if (ctrlResult.obj instanceof JSONObject) {
                                    // quickPayId stays null when the result object is not a
                                    // JSONObject, and optString gives an empty string when the key
                                    // is missing.
                                    quickPayId = ((JSONObject) ctrlResult.obj).optString("quickPayId");
                                }
                                PayController ctrl = ControllerRouter.getController("pay");
                                if (ctrl != null) {
                                    ctrl.quickPayId = quickPayId;
                                }

                                // The host is finished first and then used as the context for
                                // launching a new PayingActivity.
                                host.finish();

                                PayingActivity.launch(host);
                            } else {
                                fallbackDeal();
                            }
                        }
                    });

                    HashMap<String, String> map = new HashMap<>();
                    map.put("bankid", card != null ? card.bankId : "");
                    map.put("quickpayid", card != null ? card.getBankQuickPayId() : "");
                    map.put("resultdesc", retDesc);
                    DATrackUtil.trackEvent("addCardClick", "pay", "payInfo", map);
                }

                // Used when re-signing fails: the pay controller handles the original error if one
                // is registered, otherwise the SDK reports failure with the same code and
                // description.
                private void fallbackDeal() {
                    PayController controller = ControllerRouter.getController("pay");
                    if (controller != null) {
                        controller.deal(new BaseEvent(retCode, retDesc, host));
                    } else {
                        ExitUtil.failCallback(retCode, retDesc);
                    }
                }
            });
            // Returning true tells the caller the error is now owned by the dialog, even though
            // the user has not chosen yet.
            LogicUtil.showFragmentInActivity(twoButtonMessageFragment, host);
            return true;
        }
        return false;
    }
}
