/*
 * Offers two choices when verification cannot continue by SMS: add a card through the "card"
 * controller route, or give up. The uuid comes from the intent that start() builds and is passed
 * on to the add-card flow. The card result, a cancel tap and the back button are all reported to
 * the "verifySms" controller. If that controller is not registered, they go to
 * SdkExitKeeper.callExitFailed instead.
 */
package com.netease.epay.sdk.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.R;

public class NoSmsCbgActivity extends SdkActivity {

    /**
     * Read from the "uuid" extra and forwarded to the add-card flow; it stays null if the activity
     * was started without it.
     */
    private String uuid;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The controller is looked up on every click rather than cached, so the current
            // registration is used. It is final because the card callback captures it.
            final VerifySmsController verifyController = ControllerRouter.getController("verifySms");

            if (v.getId() == R.id.btnNext) {
                // The card flow's result code and message are relayed as a BaseEvent that also
                // carries this activity.
                ControllerRouter.route("card", NoSmsCbgActivity.this, ControllerJsonBuilder.getAddCardCtrlJson(false, uuid, null), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (verifyController != null) {
                            verifyController.deal(new BaseEvent(result.code, result.msg, NoSmsCbgActivity.this));
                        } else {
                            SdkExitKeeper.callExitFailed(result.code, result.msg);
                        }
                    }
                });
            } else if (v.getId() == R.id.tv_cancel_card) {
                if (verifyController != null) {
                    // A cancel tap is reported as "FC0000" with the user-exit message.
                    verifyController.deal(new BaseEvent("FC0000", "用户手动退出该业务"));
                    finish();
                } else {
                    SdkExitKeeper.callExitFailed("FC0000", "用户手动退出该业务");
                }
            }
        }
    };

    @Override
    public void back(View v) {
        // The base back handling runs first, then the same user-exit result as the cancel button
        // is reported.
        super.back(v);
        VerifySmsController verifyController = ControllerRouter.getController("verifySms");
        if (verifyController != null) {
            verifyController.deal(new BaseEvent("FC0000", "用户手动退出该业务"));
        } else {
            SdkExitKeeper.callExitFailed("FC0000", "用户手动退出该业务");
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_frag_no_sms_cbg);
        if (getIntent() != null) {
            uuid = getIntent().getStringExtra("uuid");
        }
        findViewById(R.id.btnNext).setOnClickListener(clickListener);
        findViewById(R.id.tv_cancel_card).setOnClickListener(clickListener);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        // Returns false so this page does not use a transparent status bar.
        return false;
    }

    /**
     * Launched with a plain startActivity, so no activity result comes back to the caller.
     */
    public static void start(Context context, String uuid) {
        Intent intent = new Intent(context, NoSmsCbgActivity.class);
        intent.putExtra("uuid", uuid);
        context.startActivity(intent);
    }

}
