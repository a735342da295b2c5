/*
 * Displays a wallet's owner name, balances and service entries, starting from the detail held in
 * AccountCache and reloading it from the server only when a refresh has been flagged. onCreate
 * reads the cached detail and the saved hide-amount choice, and onCreateSdkActivity looks up the
 * views, wires their listeners and binds the detail. A pull-to-refresh gesture or a local
 * wallet-refresh or card-added broadcast sets needRefresh, and refreshBalance sends a request only
 * while that flag is set. A successful response replaces both the cache and the field and then
 * rebinds every view. One onClick handles all taps: it records an event, then opens the matching
 * screen, web page or controller route.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import account.withdraw.AccountCache;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.InspectAmountPopup;
import com.netease.epay.sdk.wallet.model.CBGAccountDetail;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class CBGAccountDetailActivity extends SdkActivity implements View.OnClickListener {
    /**
     * Latest account detail, from the cache at creation and then from each successful refresh;
     * bindDetail finishes the activity when it is null.
     */
    private CBGAccountDetail accountDetail;
    /**
     * Whether the three amounts are masked; read from shared preferences under hideAmountKey and
     * saved again each time the eye icon toggles it.
     */
    private boolean hideAmount;
    private TextView nameText,verifyTagText, moneyText,moneyTypeText, withdrawAmountText,inspectAmountText, bankCardListText, withdrawButton, billListText, onlineServiceText, helpCenterText, settingText;
    private ImageView eyeIcon;
    private View explainIcon;
    /**
     * Set by bindDetail from accountDetail; updateAmounts and the withdraw and explain clicks read
     * it, so they rely on bindDetail having run with a non-null detail.
     */
    private CBGAccountDetail.CBGBalanceInfo balanceInfo;
    private InspectAmountPopup notePopup;
    private final String maskText="****";
    private final String hideAmountKey = "KEY_IS_HIDE_AMOUNT";
    private SwipeRefreshLayout refreshLayout;
    /**
     * Starts false, so the first onResume sends no request and the page shows only the cached
     * detail until a pull or a broadcast sets it.
     */
    private boolean needRefresh = false;

    /**
     * Masked mode shows "****" in all three amount fields and hides the currency label. Otherwise
     * each string is parsed to a BigDecimal and formatted, with "¥" prefixed on the withdrawable
     * and inspect amounts.
     */
    private void updateAmounts(){
        eyeIcon.setImageResource(hideAmount?R.drawable.epaysdk_icon_num_off:R.drawable.epaysdk_icon_num_on);
        if(hideAmount){
            moneyTypeText.setVisibility(View.GONE);
            moneyText.setText(maskText);
            withdrawAmountText.setText(maskText);
            inspectAmountText.setText(maskText);
        }else {
            // Grouped with two fixed decimals, e.g. walletAmount "1234.5" is shown as "1,234.50"
            // and "0" as "0.00".
            DecimalFormat df = new DecimalFormat("#,##0.00");
            moneyTypeText.setVisibility(View.VISIBLE);
            moneyText.setText(df.format(LogicUtil.getBigDecimalFromString(balanceInfo.walletAmount)));
            withdrawAmountText.setText("¥"+df.format(LogicUtil.getBigDecimalFromString(balanceInfo.withdrawAmount)));
            inspectAmountText.setText("¥"+df.format(LogicUtil.getBigDecimalFromString(balanceInfo.inspectAmount)));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == eyeIcon){
            hideAmount = !hideAmount;
            updateAmounts();
            // Saved after the views are redrawn, so the next onCreate starts with the same masked
            // or shown state.
            SharedPreferencesUtil.saveBoolean(this, hideAmountKey, hideAmount);
        } else if (v == bankCardListText){
            trackEvent("click_bankCard");
            startActivity(new Intent(this, WalletBankCardListActivity.class));
        } else if (v == withdrawButton){
            trackEvent("click_getMoney");
            // Marks the shared CoreData business as withdraw before the "dw" route is handed a
            // deposit/withdraw JSON built from the current balance info.
            CoreData.biz = BizType.BIZ_WITHDRAW;
            ControllerRouter.route("dw", this, ControllerJsonBuilder.getDepositWithdrawJson(true,balanceInfo), null);
        } else if (v == explainIcon){
            // The popup is built once, with the note present at the first tap, and is reused on
            // later taps.
            if (notePopup == null){
                notePopup = new InspectAmountPopup(this,balanceInfo.walletNote);
            }
            notePopup.show(explainIcon);
        } else if (v == settingText){
            trackEvent("click_saveset");
            Bundle args = new Bundle();
            args.putBoolean("showModifyPwdHint",false);
            JumpUtil.go2Activity(this, WalletPayManagerActivity.class,args);
        } else if (v == helpCenterText){
            trackEvent("click_help");
            WebViewActivity.launch(this, BaseData.helpMainUrl);
        } else if (v == onlineServiceText) {
            trackEvent("click_service");
            WebViewActivity.launch(this, BaseData.onlineCustomerServiceUrl);
        } else if (v == billListText) {
            trackEvent("click_detail");
            // The bill entry is visible only when h5AccountDetail is non-empty, so this URL is set
            // whenever the entry can be tapped.
            WebViewActivity.launch(this, accountDetail.h5AccountDetail);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both values are read before super.onCreate, so they are already set for any content the
        // base class builds during that call.
        accountDetail = AccountCache.cbgAccountDetail;
        hideAmount = SharedPreferencesUtil.readBoolean(this,hideAmountKey,false);
        // Paired with removeTempKeepActivityClass in onDestroy.
        FrameworkActivityManager.getInstance().setTempKeepActivityClass(this);
        super.onCreate(savedInstanceState);
        // Listens for a wallet refresh, which the bank card detail page sends after unbinding a
        // card, and for a card-added action. The receiver is registered on the application context
        // and removed in onDestroy.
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
        setContentView(R.layout.epaysdk_actv_cbg_account_detail);
        initViews();
        bindDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshReceiver);
        FrameworkActivityManager.getInstance().removeTempKeepActivityClass(this);
        // When the page closes, the wallet controller, if one is still registered, receives a
        // SUCCESS event that carries this activity.
        WalletController walletController = ControllerRouter.getController("wallet");
        if (walletController != null) {
            walletController.deal(new BaseEvent(ErrorConstant.SUCCESS, null, this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing unless a refresh was flagged, so a broadcast that arrived while the page
        // was in the background is served here.
        refreshBalance();
    }

    private void initViews(){
        nameText = findViewById(R.id.tvName);
        verifyTagText = findViewById(R.id.tvVerifyTag);
        moneyText =  findViewById(R.id.tvMoney);
        withdrawAmountText =  findViewById(R.id.tvCanWithdrawAmount);
        inspectAmountText =  findViewById(R.id.tvInspectAmount);
        moneyTypeText =  findViewById(R.id.tvMoneyType);
        eyeIcon =  findViewById(R.id.ivEye);
        explainIcon = findViewById(R.id.ivExplain);
        withdrawButton =  findViewById(R.id.btnWithdraw);
        bankCardListText =  findViewById(R.id.tvBankCardList);
        billListText =  findViewById(R.id.tvBillList);
        onlineServiceText =  findViewById(R.id.tvOnlineService);
        helpCenterText =  findViewById(R.id.tvHelpCenter);
        settingText =  findViewById(R.id.tvSetting);
        eyeIcon.setOnClickListener(this);
        bankCardListText.setOnClickListener(this);
        billListText.setOnClickListener(this);
        onlineServiceText.setOnClickListener(this);
        settingText.setOnClickListener(this);
        explainIcon.setOnClickListener(this);
        helpCenterText.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        // A pull sets the flag first because refreshBalance returns early when it is clear.
        refreshLayout = findViewById(R.id.swiperefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                needRefresh = true;
                refreshBalance();
            }
        });
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            needRefresh = true;
            // isBackground comes from the base activity; in the background the flag stays set and
            // the next onResume sends the request.
            if (!isBackground) {
                refreshBalance();
            }
        }
    };

    private void refreshBalance() {
        if (!needRefresh) {
            return;
        }

        // A pull already shows the spinner; a refresh started by a broadcast or by resume turns it
        // on here, and onResponseArrived turns it off.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }

        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "walletType", "CBG_WALLET");
        // The request body is the common JSON from JsonBuilder plus walletType CBG_WALLET. A
        // successful result updates the shared cache as well as this page.
        HttpClient.startRequest("get_merchant_wallet_balance.htm", json, false, this, new NetCallback<CBGAccountDetail>() {
            @Override
            public void success(FragmentActivity activity, CBGAccountDetail result) {
                AccountCache.cbgAccountDetail = result;

                accountDetail = result;
                bindDetail();
            }

            @Override
            public void onResponseArrived() {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }, false);
        // Cleared as soon as the request is sent, not when it completes, so a failed request is
        // not retried until a new pull or broadcast sets the flag again.
        needRefresh = false;
    }

    private void bindDetail(){
        // With no detail there is nothing to show, so the page closes instead of binding views.
        if(accountDetail==null){
            this.finish();
            return;
        }
        balanceInfo = accountDetail.balanceInfo;
        // The masked real name and the verify tag appear only for an identified account.
        if(accountDetail.identified){
            verifyTagText.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(getString(R.string.epaysdk_somebodys_wallet, accountDetail.maskRealName));
        }else {
            verifyTagText.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
        }
        updateAmounts();
        explainIcon.setVisibility(TextUtils.isEmpty(balanceInfo.walletNote)?View.GONE:View.VISIBLE);
        // compareTo returns 1 only for a strictly positive amount, so "0.00" leaves withdraw
        // disabled while "0.01" enables it.
        boolean withdrawable = LogicUtil.getBigDecimalFromString(balanceInfo.withdrawAmount).compareTo(new BigDecimal(0)) == 1;
        withdrawButton.setEnabled(withdrawable);
        billListText.setVisibility(TextUtils.isEmpty(accountDetail.h5AccountDetail) ? View.GONE : View.VISIBLE);
        // These two entries depend on global URLs, not on the account, and are hidden when a URL
        // is empty.
        onlineServiceText.setVisibility(TextUtils.isEmpty(BaseData.onlineCustomerServiceUrl)?View.GONE:View.VISIBLE);
        helpCenterText.setVisibility(TextUtils.isEmpty(BaseData.helpMainUrl)?View.GONE:View.VISIBLE);
    }

    /**
     * Every event on this page is recorded under the same category and page names.
     */
    private void trackEvent(String event) {
        DATrackUtil.trackEvent(event, "my_cbg_wallet", "wallet_page", null);
    }
}
