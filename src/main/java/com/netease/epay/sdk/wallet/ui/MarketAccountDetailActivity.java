/*
 * Shows a market wallet's balance along with entries for bank cards, withdraw, bills, settings,
 * help and online service. The detail first comes from AccountCache, and the server is asked again
 * only after a local wallet-refresh or card-added broadcast sets needRefresh. onCreateSdkActivity
 * looks up the views, hides entries whose URLs are empty and draws the balance. Each successful
 * refresh stores the new detail in the cache and in the field, then redraws the balance.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import account.withdraw.AccountCache;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.util.WalletDATrackUtil;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.model.MarketAccountDetail;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MarketAccountDetailActivity extends SdkActivity implements View.OnClickListener {
    /**
     * Null when the cache was empty at creation; updateBalance then reports it and leaves the
     * amount unset.
     */
    private MarketAccountDetail accountDetail;
    private TextView moneyText,  bankCardListText, withdrawButton, billListText, onlineServiceText, helpCenterText, settingText;
    /**
     * Defaults to false, so the first onResume does not contact the server; only the broadcast
     * receiver sets it.
     */
    private boolean needRefresh;

    @Override
    public void onClick(View v) {
        if (v == bankCardListText){
            trackEvent("bankClick");
            startActivity(new Intent(this, WalletBankCardListActivity.class));
        } else if (v == withdrawButton){
            trackEvent("withdrawClick");
            CoreData.biz = BizType.BIZ_WITHDRAW;
            // Sets the shared business type to withdraw before routing to "dw"; no balance info is
            // passed along.
            ControllerRouter.route("dw", this, ControllerJsonBuilder.getDepositWithdrawJson(true), null);
        } else if (v == settingText){
            trackEvent("managementClick");
            Bundle args = new Bundle();
            args.putBoolean("showModifyPwdHint",false);
            JumpUtil.go2Activity(this, WalletPayManagerActivity.class,args);
        } else if (v == helpCenterText){
            trackEvent("helpClick");
            WebViewActivity.launch(this, BaseData.helpMainUrl);
        } else if (v == onlineServiceText) {
            trackEvent("serviceClick");
            WebViewActivity.launch(this, BaseData.onlineCustomerServiceUrl);
        } else if (v == billListText) {
            trackEvent("detailClick");
            WebViewActivity.launch(this, accountDetail.h5AccountDetail, true, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field is set for any content the base class builds
        // during that call.
        accountDetail = AccountCache.marketAccountDetail;
        FrameworkActivityManager.getInstance().setTempKeepActivityClass(this);
        super.onCreate(savedInstanceState);
        // Same actions as the other wallet pages: a wallet refresh, such as the one sent after a
        // card is unbound, and a card-added action.
        IntentFilter intentFilter = new IntentFilter("epaysdk.wallet.refresh");
        intentFilter.addAction("com.netease.epay.sdk.add.card.suc");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        trackEvent("enter");
        CoreData.isOnWalletMode = true;
        setContentView(R.layout.epaysdk_actv_market_account_detail);
        moneyText =  findViewById(R.id.tvMoney);
        // Runs right after moneyText is found, because the padding is measured from that view's
        // paint.
        adjustMoneyPadding();
        withdrawButton =  findViewById(R.id.btnWithdraw);
        bankCardListText =  findViewById(R.id.tvBankCardList);
        billListText =  findViewById(R.id.tvBillList);
        onlineServiceText =  findViewById(R.id.tvOnlineService);
        helpCenterText =  findViewById(R.id.tvHelpCenter);
        settingText =  findViewById(R.id.tvSetting);

        // accountDetail may be null when the page is opened with an empty cache; the bill list is
        // hidden in that case.
        billListText.setVisibility(accountDetail == null || TextUtils.isEmpty(accountDetail.h5AccountDetail) ? View.GONE : View.VISIBLE);
        onlineServiceText.setVisibility(TextUtils.isEmpty(BaseData.onlineCustomerServiceUrl)?View.GONE:View.VISIBLE);
        helpCenterText.setVisibility(TextUtils.isEmpty(BaseData.helpMainUrl)?View.GONE:View.VISIBLE);
        // Draws the initial balance and sets whether withdraw is enabled, using the cached detail.
        updateBalance();
        bankCardListText.setOnClickListener(this);
        billListText.setOnClickListener(this);
        onlineServiceText.setOnClickListener(this);
        settingText.setOnClickListener(this);
        helpCenterText.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
    }

    // Pads the currency symbol down so it lines up with the top of the amount's glyphs.
    private void adjustMoneyPadding() {
        if(moneyText.getPaint()!=null && moneyText.getPaint().getFontMetricsInt()!=null) {
            Paint.FontMetricsInt fontMetricsInt = moneyText.getPaint().getFontMetricsInt();
            // Both metrics are negative and top is never below ascent, so diff is zero or
            // positive; e.g. top -40 and ascent -35 give 5 px of top padding.
            int diff = fontMetricsInt.ascent - fontMetricsInt.top;
            TextView rmbText = findViewById(R.id.tvMoneyType);
            rmbText.setPadding(0, diff, 0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshReceiver);
        FrameworkActivityManager.getInstance().removeTempKeepActivityClass(this);
        // When the page closes, the wallet controller, if one is registered, receives a SUCCESS
        // event that carries this activity.
        WalletController walletController = ControllerRouter.getController("wallet");
        if (walletController != null) {
            walletController.deal(new BaseEvent(ErrorConstant.SUCCESS, null, this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A no-op unless a broadcast flagged a refresh, including one received while the page was
        // in the background.
        refreshBalance();
    }

    private void updateBalance(){
        // A missing detail or an empty balance string is reported under the code EP0030_P, and the
        // amount and button keep their current state.
        if(accountDetail==null || TextUtils.isEmpty(accountDetail.balanceAmount)){
            ExceptionUtil.uploadSentry("EP0030_P");
            return;
        }
        BigDecimal balance = LogicUtil.getBigDecimalFromString(accountDetail.balanceAmount);
        // Only a strictly positive balance enables withdraw, e.g. "0" disables it and "12.3"
        // enables it and is shown as "12.30".
        boolean withdrawable = balance.compareTo(new BigDecimal(0)) == 1;
        withdrawButton.setEnabled(withdrawable);
        DecimalFormat df = new DecimalFormat("#,##0.00");
        moneyText.setText(df.format(balance));
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            needRefresh = true;
            // In the background the flag stays set and onResume sends the request later.
            if (!isBackground) {
                refreshBalance();
            }
        }
    };

    private void refreshBalance() {
        if (!needRefresh) {
            return;
        }
        // The body is the common JsonBuilder JSON with no extra fields, and no progress indicator
        // is shown.
        HttpClient.startRequest("get_market_balance.htm", new JsonBuilder().build(), false, this, new NetCallback<MarketAccountDetail>() {
            @Override
            public void success(FragmentActivity activity, MarketAccountDetail result) {
                AccountCache.marketAccountDetail = result;
                accountDetail = result;
                updateBalance();
            }
        }, false);
        // Cleared as soon as the request is sent, so a failed request waits for the next
        // broadcast.
        needRefresh = false;
    }

    /**
     * Every event on this page is recorded under the same category and page names.
     */
    private void trackEvent(String event) {
        WalletDATrackUtil.trackCommonData(event, "marketWallet", "myWallet", null);
    }
}
