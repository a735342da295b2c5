package com.netease.epay.sdk.pay;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PrepayInfo;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.pay.ui.OrderInfoActivity;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.json.JSONObject;

import app.pay.CphoneRouter;

/**
 * "pay": the cashier for an order. start() opens the cashier (or the order's details first when
 * asked), deal() takes the pay result ("000000" paid) and ends the flow with it.
 */
public class PayController extends BaseController {
    /** The order's details page comes before the cashier. */
    public boolean needShowOrderInfo;
    /** The pay method chosen is used as it is; false: the pay method list comes first (once). */
    public boolean useChosenPayMethod;
    /** The bank style of the first-bind card chosen, and whether it signs through the bank's gate. */
    public String firstBindBankStyleId;
    public boolean firstBindGateSign;
    /** The card the order was paid with or bound on the way. */
    public String quickPayId;
    public String selectedQuickPayId;
    /** The card list is loaded again when the cashier comes back. */
    public boolean refreshBankList;
    public boolean isGateSignBankPay;
    public String gateSignBankStyleId;
    /** The home's pay method is not taken on its own: the user chooses first. */
    public boolean dontAutoChoose;
    public boolean autoChoose;
    public String firstQuickPayId;
    public boolean isSupportGateSign;
    public String userBankStyleId;
    public String returnPayType;
    /** The cashier's home as last loaded, dropped when the account changes. */
    public Object cachedData;
    /** The carrier's number check of the pay method paid with. */
    public CphoneRouter cphoneRouter;
    private String payPwd;
    private String shortPwd;

    public PayController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        needShowOrderInfo = json != null && json.optBoolean("showOrderInfo", false);
    }

    @Override
    public void start(Context context) {
        super.start(context);
        PayData.reset();
        PayConstants.resetMarkFlag();
        PrepayInfo.selected = false;
        cphoneRouter = new CphoneRouter(context);
        if (needShowOrderInfo) {
            Intent intent = new Intent(context, OrderInfoActivity.class);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            PayingActivity.start(context);
        }
    }

    public void setPayPwd(String payPwd) {
        this.payPwd = payPwd;
    }

    public String getShortPwd() {
        return shortPwd != null ? shortPwd : payPwd;
    }

    public void setShortPwd(String shortPwd) {
        this.shortPwd = shortPwd;
    }

    /** The business is degraded to the web: the cashier's web page takes over the pay. */
    public void gotoH5(FragmentActivity activity, String url) {
        com.netease.epay.sdk.base.ui.WebViewActivity.launch(activity, url);
    }

    /** The user's URS binding is known: the cashier goes on. */
    public void onBindQuerySuccess(FragmentActivity activity) {
        PayingActivity.start(activity);
    }

    @Override
    public void deal(BaseEvent event) {
        super.deal(event);
        if (event.activity != null && !event.activity.isFinishing()) {
            LogicUtil.finishActivity(event.activity);
        }
        PayData.reset();
        if (callback == null) {
            exitSDK(event);
        } else {
            ControllerResult result = new ControllerResult(event.code, event.msg);
            if (quickPayId != null) {
                LogicUtil.jsonPut(result.otherParams = new JSONObject(), "quickPayId", quickPayId);
            }
            exitByCallBack(result);
        }
    }
}
