package com.netease.epay.sdk.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.MarketData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.pay.Checkable;
import app.pay.PayingActionHandler;

/**
 * The cashier's screen: loads the order's pay home (amounts, balance, cards, e-banks), then shows
 * the verify page of the chosen pay method, or the pay method list.
 */
public class PayingActivity extends SdkActivity {
    /** Marketing banners of the pay pages by position ("2": the verify pages). */
    public Map<String, MarketData> markets = new HashMap<>();
    private ActionHandler handler;

    /** Opens the cashier from a page or a controller. */
    public static void start(Context context) {
        Intent intent = new Intent(context, PayingActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Activity activity) {
        start(activity);
    }

    /** After a change the cashier depends on (password reset, account switched): loads it again. */
    public static void reload(Activity activity) {
        if (activity instanceof PayingActivity) {
            ((PayingActivity) activity).loadHome();
        } else if (activity != null) {
            start(activity);
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        handler = new PayingActionHandler(this);
        loadHome();
    }

    private void loadHome() {
        JSONObject json = new JsonBuilder().build();
        HttpClient.startRequest("get_pay_methods.htm", json, true, this, new NetCallback<HomeData>() {
            @Override
            public void success(FragmentActivity activity, HomeData result) {
                PayData.setHomeData(result);
                BaseData.cardInfos = result.cardInfos == null ? null : new java.util.ArrayList<>(result.cardInfos);
                // The method the home chose is used at once, unless the user is to choose first.
                PayController controller = ControllerRouter.getController("pay");
                if (controller != null) {
                    controller.useChosenPayMethod = !controller.dontAutoChoose && PayData.nowPayChooser != null;
                }
                BaseData.hasShortPwd = result.hasShortPwd;
                BaseData.accountState = result.accountState;
                BaseData.orderAmount = LogicUtil.getBigDecimalFromString(result.realPayAmount);
                BaseData.originalAmount = LogicUtil.getBigDecimalFromString(result.orderAmount);
                loadMarket();
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                PayController controller = ControllerRouter.getController("pay");
                if (controller != null) {
                    controller.deal(new BaseEvent(response.retcode, response.retdesc, PayingActivity.this));
                }
            }
        });
    }

    /** The verify pages' banner; the cashier goes on with or without it. */
    private void loadMarket() {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "position", "2");
        HttpClient.startRequest("get_market_position.htm", json, false, this, new NetCallback<MarketData>() {
            @Override
            public void success(FragmentActivity activity, MarketData result) {
                markets.put("2", result);
                showPayPage();
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                showPayPage();
                return true;
            }
        });
    }

    /** Shows the page of the pay method chosen now. */
    public void showPayPage() {
        handler.showPayPage();
    }

    /** Back from a detail page (prepay cards) to the pay page. */
    public void backToPay() {
        getSupportFragmentManager().popBackStack();
        showPayPage();
    }

    @Override
    public void onBackPressed() {
        Fragment top = null;
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                top = f;
            }
        }
        if (top instanceof Checkable && ((Checkable) top).check()) {
            return;
        }
        PayController controller = ControllerRouter.getController("pay");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
        } else {
            super.onBackPressed();
        }
    }

    /** What the cashier shows for the pay method chosen now. */
    public interface ActionHandler {
        void showPayPage();
    }
}
