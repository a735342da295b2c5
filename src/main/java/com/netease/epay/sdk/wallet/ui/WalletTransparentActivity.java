/*
 * Transparent entry activity for payment management. launch puts the channel in the intent and
 * sets CLEAR_TOP, so if an instance already exists, the activities above it are finished. On
 * creation it shows a transparent layout and asks AccountDetailPresenter to load the account
 * detail.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import account.withdraw.AccountDetailPresenter;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.wallet.R;

/**
 * @description 支付管理统一入口的透明Activity
 */
public class WalletTransparentActivity extends SdkActivity{

    public static void launch(final Context context,int channel) {
        Intent intent = new Intent(context, WalletTransparentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("channel",channel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        new AccountDetailPresenter(this).loadAccountDetail();
    }
}
