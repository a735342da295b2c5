/*
 * Starts the card-loading step of the withdrawal flow from an activity with a transparent layout.
 * `launch` passes an optional quick-pay id through the intent, and onCreateSdkActivity reads it
 * back and hands it, together with this activity, to WithdrawLauncher.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import account.withdraw.WithdrawLauncher;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.wallet.R;

public class DWTransparentActivity extends SdkActivity {
    public static void launch(Context context, String quickPayId) {
        Intent intent = new Intent(context, DWTransparentActivity.class);
        // CLEAR_TOP: if an instance is already in the task, the activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("quickPayId", quickPayId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        // A missing intent or extra leaves the id null, the same value the controller passes.
        String quickPayId = getIntent() != null ? getIntent().getStringExtra("quickPayId") : null;

        WithdrawLauncher withdrawLauncher = new WithdrawLauncher(this, quickPayId);
        withdrawLauncher.loadCards();
    }
}
