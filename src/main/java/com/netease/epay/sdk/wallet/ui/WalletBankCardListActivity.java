/*
 * Shows the user's bound bank cards, fetched from the server, and offers an add-card entry that
 * appears prominently when the list is empty. Fetching is gated by needRefresh, which is set at
 * setup, after a successful add-card flow and on the local "epaysdk.wallet.refresh" broadcast;
 * loadCards, called from onResume and those triggers, sends a request only while the flag is set.
 * Tapping a card opens the card detail screen. In direct mode, destroying the screen reports
 * SUCCESS to the wallet controller.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.legacy.widget.Space;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import account.withdraw.BankCardAdapter;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.WalletController;
import com.netease.epay.sdk.wallet.model.QuickpayCardsArray;

import org.json.JSONObject;

/**
 * @description 银行卡列表页
 */
public class WalletBankCardListActivity extends SdkActivity implements AdapterView.OnItemClickListener {

    private View addCardLayout;
    private ActivityTitleBar titleBar;
    BankCardAdapter adapter = null;
    /**
     * Marks the card list as stale; loadCards clears it before sending the request, so a later
     * onResume with nothing new does not fetch again.
     */
    boolean needRefresh = false;
    /**
     * Read from the "is_directMode" extra set by launch; false when the extra or the intent is
     * absent.
     */
    private boolean directMode=false;

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    public void back(View v) {
        EpayDaTrackUtil.trackEvent("cardBind", "myCard", "topNavigationBar", "back", "click", null);
        super.back(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            directMode = intent.getBooleanExtra("is_directMode",false);
        }

        // Registered here and unregistered in onDestroy, both through the application context, so
        // the receiver lives exactly as long as this activity.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver,new IntentFilter("epaysdk.wallet.refresh"));

    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        EpayDaTrackUtil.trackEvent("cardBind", "myCard", null, null, "enter", null);
        setContentView(R.layout.epaysdk_actv_wallet_bankcard_list);
        titleBar = this.findViewById(R.id.atb);

        ListView list = this.findViewById(R.id.lv_wallet_bank_card_list);

        addCardLayout = this.findViewById(R.id.fl_add_card);
        addCardLayout.setOnClickListener(addCardClickListener);
        // Starts with no cards; the list is filled only when loadCards succeeds.
        adapter = new BankCardAdapter(this, null);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        Space space = new Space(this);
        space.setMinimumHeight(UiUtil.dp2px(this, 50));
        // The 50dp spacer is added as a non-selectable footer, so taps on it do not produce an
        // item click.
        list.addFooterView(space, null, false);

        // Ensures the following onResume performs the first fetch.
        needRefresh = true;
        titleBar.getTvDone().setText(R.string.epaysdk_add);
        titleBar.getTvDone().setOnClickListener(addCardClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshReceiver);
        // In direct mode a SUCCESS BaseEvent goes to the wallet controller whenever this screen is
        // destroyed, whatever happened on it; nothing is sent if no "wallet" controller is
        // registered.
        if (directMode){
            WalletController walletController = ControllerRouter.getController("wallet");
            if (walletController!=null){
                walletController.deal(new BaseEvent(ErrorConstant.SUCCESS,null, this));
            }
        }
    }



    View.OnClickListener addCardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            EpayDaTrackUtil.trackEvent("cardBind", "myCard", "topNavigationBar", "addButton", "click", null);
            // The business type is switched to add-card for the card flow and set back to wallet
            // in the callback for every result, success or not.
            CoreData.biz = BizType.BIZ_ADD_CARD;
            ControllerRouter.route("card", WalletBankCardListActivity.this, ControllerJsonBuilder.getCardJson(false, 3, null), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    CoreData.biz = BizType.BIZ_WALLET;
                    //添加银行卡完成

                    if (result.isSuccess) {
                        // If the screen is in the background, the fetch is deferred: the flag
                        // stays set and onResume performs it.
                        needRefresh = true;
                        if (!isBackground) {
                            loadCards();
                        }
                    }
                }
            });

        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Card card = (Card) adapter.getItem(position);
        // getItem can yield null, so only real cards open the detail screen.
        if (card != null) {
            WalletBankCardDetailActivity.start(this, card);
        }
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already limits the receiver to
            // it.
            if (intent != null && "epaysdk.wallet.refresh".equals(intent.getAction())) {
                needRefresh = true;
                if (!isBackground) {
                    loadCards();
                }
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        loadCards();
    }

    public static void launch(Context context,boolean directMode) {
        Intent intent = new Intent(context, WalletBankCardListActivity.class);
        intent.putExtra("is_directMode",directMode);
        context.startActivity(intent);
    }

    /**
     * Synchronized and clearing the flag before the request, so a broadcast and an onResume
     * arriving together send one request, not two; a failed request is not retried until something
     * sets the flag again.
     */
    private synchronized void loadCards() {
        if (needRefresh) {
            JSONObject parmas = new JsonBuilder().build();
            needRefresh = false;
            HttpClient.startRequest("get_user_bank_card_list.htm", parmas, false, this, new NetCallback<QuickpayCardsArray>() {
                @Override
                public void success(FragmentActivity target, QuickpayCardsArray rsp) {
                    // Null or empty list: show the add-card layout and hide the title bar's add
                    // button; otherwise the reverse, so exactly one add entry is visible.
                    if (rsp.cardInfos == null || rsp.cardInfos.size() == 0) {//绑卡
                        addCardLayout.setVisibility(View.VISIBLE);
                        titleBar.setDoneShow(false);
                    } else {
                        addCardLayout.setVisibility(View.GONE);
                        titleBar.setDoneShow(true);
                    }
                    // The adapter receives cardInfos as returned, including null.
                    adapter.setCards(rsp.cardInfos);
                    adapter.notifyDataSetChanged();
                }
            });
        }

    }


}
