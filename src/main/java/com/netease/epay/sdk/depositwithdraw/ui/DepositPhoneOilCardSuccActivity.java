/*
 * Shows the result of a recharge-card deposit. launchSuccess closes the calling screen and opens
 * this one with the charged amount and the expected arrival text. Back, the title bar done view
 * and the done button all go through returnToDeposit. That method brings the deposit screen
 * forward and reports success to the "dw" controller, or closes this screen if no controller is
 * registered.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.wallet.R;

public class DepositPhoneOilCardSuccActivity extends SdkActivity {
    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnToDeposit();
        }
    };

    @Override
    public void onBackPressed() {
        returnToDeposit();
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_phone_oil_deposit_succ);

        TextView expectedTime = findViewById(R.id.tv_expectedtime);
        TextView amount = findViewById(R.id.tv_amount);

        ActivityTitleBar titleBar = findViewById(R.id.atb);

        titleBar.setDoneListener(doneClickListener);
        findViewById(R.id.btn_withdraw_done).setOnClickListener(doneClickListener);

        Intent intent = getIntent();
        if (intent != null) {
            expectedTime.setText(intent.getStringExtra("epaysdk_time_desc"));
            // The amount extra is shown with a 元 suffix.
            amount.setText(intent.getStringExtra("epaysdk_amount") + "元");
        }
    }

    public static void launchSuccess(SdkActivity activity, String chargeAmount, String chargeTimeDesc) {
        // The caller is finished before the new screen starts, so the filled-in form does not stay
        // on the back stack.
        activity.finish();
        Intent intent = new Intent(activity, DepositPhoneOilCardSuccActivity.class);
        intent.putExtra("epaysdk_amount", chargeAmount);
        intent.putExtra("epaysdk_time_desc", chargeTimeDesc);
        activity.startActivity(intent);
    }

    private void returnToDeposit() {
        Intent intent = new Intent(this, DepositWithdrawActivity.class);
        // CLEAR_TOP removes any activities above an existing DepositWithdrawActivity in the task.
        // The finishSelf flag reaches that screen in the extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putBoolean("finishSelf", true);
        intent.putExtras(bundle);
        startActivity(intent);
        DepositWithdrawController controller = ControllerRouter.getController("dw");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.SUCCESS, null, DepositPhoneOilCardSuccActivity.this));
        } else {
            finish();
        }
    }


}
