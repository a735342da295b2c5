/*
 * Holds the settings of one deposit or withdrawal flow, read from the JSON it is built with.
 * `start` opens the flow through DWTransparentActivity, and `deal` ends it. Before reporting,
 * `deal` resets the shared static card index and DWData so that a later flow starts from their
 * initial values. Other classes reach this controller through ControllerRouter under "dw".
 */
package com.netease.epay.sdk.depositwithdraw;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.depositwithdraw.model.DWData;
import com.netease.epay.sdk.depositwithdraw.ui.DWTransparentActivity;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;

import org.json.JSONObject;

public class DepositWithdrawController extends BaseController{
    private boolean showWithdrawSuccessPage = false;
    private CBGAccountDetail.CBGBalanceInfo cbgBalanceInfo = null;
    /**
     * Static, so PayCallback can read it without holding the controller; `deal` puts it back to
     * its declared value of -100.
     */
    public static int selectedCardIndex = -100;

    public CBGAccountDetail.CBGBalanceInfo getCbgBalanceInfo() {
        return cbgBalanceInfo;
    }

    public DepositWithdrawController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        if (json != null) {
            // optBoolean yields false when the key is absent, so the success page is off by
            // default.
            showWithdrawSuccessPage = json.optBoolean("showWithDrawSuccessPage");
            // opt returns the stored object as is, so the cast works only when the caller put a
            // CBGBalanceInfo object into the JSON; a missing key gives null.
            cbgBalanceInfo = (CBGAccountDetail.CBGBalanceInfo) json.opt("cbgBalanceInfo");
        }
    }

    public boolean isShowWithdrawSuccessPage() {
        return showWithdrawSuccessPage;
    }

    @Override
    public void deal(BaseEvent event) {
        selectedCardIndex = -100;
        DWData.initData();
        // Without a callback the SDK exits with the whole event; with one, only the event's code
        // and message are passed on.
        if (callback == null) {
            exitSDK(event);
        } else {
            exitByCallBack(new ControllerResult(event.code, event.msg));
        }
    }

    @Override
    public void start(Context context) {
        DWTransparentActivity.launch(context, null);
    }
}
