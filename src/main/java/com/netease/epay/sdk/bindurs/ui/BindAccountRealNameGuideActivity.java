/*
 * Shown when the account must first be verified by real name. Its button sends the user through
 * the "card" controller flow. Success asks QuickpayBindPresenter for quick-pay info, and failure
 * ends the flow with FC2505. showMobileAccount then passes the resulting mobile account on to
 * BindAccountCompleteActivity.
 */
package com.netease.epay.sdk.bindurs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.bindurs.R;
import com.netease.epay.sdk.bindurs.model.MobileAccountInfo;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.Map;

public class BindAccountRealNameGuideActivity extends SdkActivity implements View.OnClickListener, QuickpayBindPresenter.QuickpayBindView {

    QuickpayBindPresenter presenter;

    public static void start(FragmentActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, BindAccountRealNameGuideActivity.class);
        activity.startActivity(intent);
    }

    private void initViews() {
        setContentView(R.layout.epaysdk_sac_activity_realname_guide);
        ActivityTitleBar titleBar = findViewById(com.netease.epay.sdk.base.R.id.atb);
        titleBar.setBackListener(v -> back(v));
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    @Override
    public void back(View v) {
        trackEvent(null, "back", "click", null);
        super.back(v);
        // Same order as the SMS screen: base back handling first, then FC0000 is sent to the
        // presenter.
        presenter.dealEvent("FC0000", "用户手动退出该业务");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_done) {
            trackEvent(null, "identifyButton", "click", null);
            // The result arrives asynchronously in dealResult, and only isSuccess decides the
            // branch.
            ControllerRouter.route("card", this, ControllerJsonBuilder.getCardJson(false, 3, false), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if (result.isSuccess) {
                        presenter.queryQuickpayInfo();
                    } else {
                        presenter.dealEvent("FC2505", "登录失败");
                    }
                }
            });
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        trackEvent(null, null, "enter", null);
        presenter = new QuickpayBindPresenter(this);
        initViews();
    }

    public void trackEvent(String frid, String element, String action, Map<String, String> extraMap) {
        EpayDaTrackUtil.trackEvent("identify", "identifyMid", frid, element, action, extraMap);
    }

    @Override
    public void showMobileAccount(MobileAccountInfo mobileAccount) {
        BindAccountCompleteActivity.start(this, mobileAccount);
        // Finishing right after the next screen starts removes this guide from the back stack, so
        // back from the SMS screen does not return here.
        finish();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public String getAccountId() {
        // This screen has no account or phone input, so it returns null here and from getMobileNo.
        return null;
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public String getMobileNo() {
        return null;
    }
}
