/*
 * Sends the final deposit or withdraw request for a PayView. The constructor picks the endpoint
 * once. Biz type 2 uses charge.htm; any other type uses the merchant wallet or the plain withdraw
 * endpoint, depending on the dw controller. submitPayment copies the caller's fields onto a
 * biz-type base, sets payMethod from the shared selected card index, and starts the request. When
 * the PayCallback reaches other_toast_issue, it waits and then does one of two things. If the view
 * is gone it hands the response to the dw controller; otherwise it updates the view's pay button.
 */
package account.withdraw;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.model.DepositWithdraw;
import com.netease.epay.sdk.depositwithdraw.model.PayCallback;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.Iterator;

import org.json.JSONObject;

public class PayPresenter implements PayFragment.PaymentListener {
    private PayView payView;
    private String payUrl;
    private SdkActivity activity;

    public PayPresenter(PayView payView) {
        this.payView = payView;
        // The view must already be attached to an SdkActivity, since its activity is cast here and
        // kept for every request.
        this.activity = (SdkActivity) payView.getActivity();

        // The type is read only at construction, so a later biz type change does not alter payUrl.
        if (CoreData.biz.type() == 2) {
            payUrl = "charge.htm";
        } else {
            DepositWithdrawController dwController = ControllerRouter.getController("dw");
            // Withdraw uses the merchant wallet endpoint only when a controller exists and its getCbgBalanceInfo()
            // is not null.
            if (dwController != null && dwController.getCbgBalanceInfo() != null) {
                payUrl = "merchant_wallet_withdraw.htm";
            } else {
                payUrl = "finish_withdraw.htm";
            }
        }
    }

    @Override
    public void submitPayment(JSONObject jsonObject) {
        // The base object carries the biz type, and each caller key is then added to it with
        // jsonPut.
        JSONObject params = new JsonBuilder().addBizType().build();
        if (jsonObject != null) {
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                LogicUtil.jsonPut(params,key, jsonObject.opt(key));
            }
            // Set after the copy, from the selected card index: -1 gives balance and 0 or above
            // gives quickpay. A null jsonObject skips both the copy and this step, so only the
            // base is sent.
            if (DepositWithdrawController.selectedCardIndex < 0) {
                LogicUtil.jsonPut(params, "payMethod", "balance");
            } else {
                LogicUtil.jsonPut(params, "payMethod", "quickpay");
            }
        }
        HttpClient.startRequest(payUrl, params, false, activity, new PayCallback<DepositWithdraw>() {
            @Override
            protected void other_toast_issue(final NewBaseResponse response, final FragmentActivity activity) {
                super.other_toast_issue(response, activity);
                // The delayed run checks isAdded because the fragment may have been dismissed
                // during the 1000 delay. If it has, the dw controller deals with the response
                // instead.
                UIDispatcher.runOnUiThread(activity, new Runnable() {
                    @Override
                    public void run() {
                        if (payView == null || !payView.isAdded()) {
                            DepositWithdrawController dwController = ControllerRouter.getController("dw");
                            if (dwController != null) {
                                dwController.deal(new BaseEvent(response, activity));
                            }
                        } else {
                            payView.setPayEnabled(response.flagAuthCodeEffective);
                        }
                    }
                }, 1000);
            }
        });
    }
}
