/*
 * Account home screen that shows the balance and the bank-card and red-packet counts, and routes
 * to deposit, withdraw, red-packet, card-list and payment-management screens. It first renders
 * AccountCache.accountDetail, then reloads from main.htm; the reload callback refreshes both the
 * views and the cache. needRefresh gates every reload: pull-to-refresh and the wallet refresh
 * broadcast raise it, requestAccountDetail consumes it, and onCreateSdkActivity clears it so that
 * the first onResume after creation sends no request. On destroy, the wallet controller receives a
 * success event.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import account.withdraw.AccountCache;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.AccountDetail;
import com.netease.epay.sdk.base.model.BalanceInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;

/**
 * 账户页
 */
public class AccountDetailActivity extends SdkActivity implements View.OnClickListener {
    private View balanceHintView;
    private View depositButton;
    private View withdrawButton;
    private View redPaperItem;
    private View payManageItem;
    private View bankCardItem;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts true but is cleared in onCreateSdkActivity; requestAccountDetail only sends a request
     * while it is true and resets it after sending.
     */
    public boolean needRefresh = true;
    /**
     * Text for the balance hint dialog; it is replaced from each loaded balance info and becomes
     * null when that info is missing.
     */
    private String balanceMsg = "";
    private String couponMainUrl;

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == balanceHintView) {
            // Shows balanceMsg, the message from the most recently loaded balance info.
            LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(balanceMsg), this);
        } else if (v == depositButton) {
            // Deposit and withdraw route to the same dw flow with the same JSON; only CoreData.biz
            // tells them apart.
            CoreData.biz = BizType.BIZ_DEPOSIT;
            ControllerRouter.route("dw", this, ControllerJsonBuilder.getDepositWithdrawJson(true), null);
        } else if (v == withdrawButton) {
            CoreData.biz = BizType.BIZ_WITHDRAW;
            ControllerRouter.route("dw", this, ControllerJsonBuilder.getDepositWithdrawJson(true), null);
        } else if (v == redPaperItem) {
            Intent intent = new Intent(this, RedPaperActivity.class);
            // Passes the coupon URL from the most recently loaded account detail.
            intent.putExtra("key_redpaper_url", couponMainUrl);
            startActivity(intent);
        } else if (v == bankCardItem) {
            WalletBankCardListActivity.launch(this, false);
        } else if (v == payManageItem) {
            JumpUtil.go2Activity(this, WalletPayManagerActivity.class, new Bundle());
        }
    }

    NetCallback<AccountDetail> accountDetailCallback = new NetCallback<AccountDetail>() {
        @Override
        public void success(FragmentActivity activity, AccountDetail accountDetail) {
            // The cache is updated so that other screens and a later onCreateSdkActivity see the
            // latest data. balanceMsg is updated here as well.
            AccountCache.accountDetail = accountDetail;
            BalanceInfo balanceInfo = accountDetail.balanceInfo;
            // Missing balance info yields a null amount and usability, which showAccountDetail
            // renders as an unavailable balance.
            showAccountDetail(balanceInfo != null ? balanceInfo.amount : null, accountDetail.cardCount,
                    accountDetail.hongbaoCount,
                    accountDetail.isAllowCharge, balanceInfo != null ? balanceInfo.useable : null);
            balanceMsg = balanceInfo != null ? balanceInfo.msg : null;
            couponMainUrl = accountDetail.couponMainUrl;
        }

        @Override
        public void onResponseArrived() {
            // Stops the spinner that requestAccountDetail started once any response arrives.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Only the wallet refresh action counts. The request is sent at once unless
                // isBackground is set; otherwise the raised flag waits for onResume.
                if ("epaysdk.wallet.refresh".equals(action)) {
                    needRefresh = true;
                    if (!isBackground) {
                        requestAccountDetail();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameworkActivityManager.getInstance().setTempKeepActivityClass(this);
        IntentFilter refreshIntent = new IntentFilter("epaysdk.wallet.refresh");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, refreshIntent);

    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_account_detail);
        CoreData.isOnWalletMode = true;

        String amount = null;
        String useable = null;
        String msg = null;
        // Read straight from the cache with no null check on the detail itself; missing balance
        // info is reported with a fixed code and the balance shows as unavailable.
        AccountDetail accountDetail = AccountCache.accountDetail;

        if (accountDetail.balanceInfo != null) {
            amount = accountDetail.balanceInfo.amount;
            useable = accountDetail.balanceInfo.useable;
            msg = accountDetail.balanceInfo.msg;
        } else {
            ExceptionUtil.uploadSentry("EP0031_P");
        }
        showAccountDetail(amount, accountDetail.cardCount, accountDetail.hongbaoCount, accountDetail.isAllowCharge, useable);
        balanceMsg = msg;
        couponMainUrl = accountDetail.couponMainUrl;

        swipeRefreshLayout = findViewById(R.id.swiperefreshLayout);
        // Pull-to-refresh forces a request even when no refresh is pending.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                needRefresh = true;
                requestAccountDetail();
            }
        });
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.epaysdk_button_bg));
        // Cached data was just shown, so the onResume that follows creation skips the network
        // request.
        needRefresh = false;

        // Hides the red-packet row only when the preference is false; the row stays visible when
        // the preference was never written.
        if (!SharedPreferencesUtil.readBoolean(this, "epaysdk_wallet_need_redpaper_inter", true)) {
            findViewById(R.id.rl_redpaper).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FrameworkActivityManager.getInstance().removeTempKeepActivityClass(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshReceiver);

        // Reports a success event to the wallet controller, if one is registered.
        WalletController controller = ControllerRouter.getController("wallet");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.SUCCESS, null, this));
        }
    }

    @Override
    protected void onResume() {
        // Called before super.onResume; it does nothing unless needRefresh is set.
        requestAccountDetail();
        super.onResume();
    }

    /**
     * Rebinds every view and click listener on each call, so the first call also serves as the
     * initial binding.
     */
    private void showAccountDetail(String amount, String cardCount, String hongbaoCount, boolean needDeposit, String useable) {
        balanceHintView = findViewById(R.id.ivBalanceHint);
        depositButton = findViewById(R.id.btn_deposit);
        withdrawButton = findViewById(R.id.btn_withdraw);
        redPaperItem = findViewById(R.id.rl_redpaper);
        bankCardItem = findViewById(R.id.rl_item_bankcard);
        payManageItem = findViewById(R.id.rl_paymanage);
        balanceHintView.setOnClickListener(this);
        depositButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        redPaperItem.setOnClickListener(this);
        bankCardItem.setOnClickListener(this);
        payManageItem.setOnClickListener(this);

        // Only an exact USEABLE value shows the amount at size 35. Any other value, including
        // null, shows the unavailable text at size 28 with the hint icon.
        if ("USEABLE".equals(useable)) {
            ((TextView) findViewById(R.id.tvBalanceAmount)).setTextSize(35);
            ((TextView) findViewById(R.id.tvBalanceAmount)).setText(amount);
            balanceHintView.setVisibility(View.GONE);
        } else { //余额不可用
            ((TextView) findViewById(R.id.tvBalanceAmount)).setTextSize(28);
            ((TextView) findViewById(R.id.tvBalanceAmount)).setText("余额不可用");
            balanceHintView.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.tvCardsCount)).setText(cardCount.startsWith("0") ? "" : cardCount + "张");
        ((TextView) findViewById(R.id.tvRedPapersCount)).setText(hongbaoCount.startsWith("0") ? "" : hongbaoCount + "个");

        // needDeposit comes from isAllowCharge; the withdraw button stays visible either way.
        if (needDeposit) {
            depositButton.setVisibility(View.VISIBLE);
        } else {
            depositButton.setVisibility(View.GONE);
        }
    }

    void requestAccountDetail() {
        // The lock makes checking and clearing needRefresh one step, so callers locking on this
        // activity send at most one request per raised flag.
        synchronized (this) {
            if (needRefresh) {
                if (!swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);
                }
                HttpClient.startRequest("main.htm", new JsonBuilder().build(), false, this,
                        accountDetailCallback, false);
                // Cleared right after the request starts, so another trigger before the response
                // arrives must raise the flag again.
                needRefresh = false;
            }
        }
    }
}
