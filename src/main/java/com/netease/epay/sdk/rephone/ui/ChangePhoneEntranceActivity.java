/*
 * Entry screen for changing the bound phone number, which runs one of two paths chosen by the
 * "cbgCustom" intent extra. In the custom path it shows a page, fetches account info
 * asynchronously and fills in the bound number. Its button then either starts the presenter's
 * change-number precheck or routes to the "card" controller and returns the new card's phone. In
 * the normal path no page is set and the precheck starts at once. Every outcome leaves through
 * finishWithEvent, and shouldReportEvent tells the shared customer-service dialog whether to
 * report and finish, which it does only in the normal path.
 */
package com.netease.epay.sdk.rephone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.rephone.R;
import com.netease.epay.sdk.rephone.presenter.BindPhonePresenter;
import com.netease.epay.sdk.train.IReceiver;
import com.netease.epay.sdk.train.Train;
import com.netease.epay.sdk.train.common.GetAccountInfoTk;

import org.json.JSONObject;

/**
 * The type argument BindPhonePresenter is what the parent class reads by reflection to build the
 * presenter.
 */
public class ChangePhoneEntranceActivity extends PresenterActivity<BindPhonePresenter> implements View.OnClickListener {

    private TextView boundPhoneView;
    private TextView changeNumberButton;

    // 绑定的手机号
    private String boundMobile;

    /**
     * Defaults to false and is set from the "cbgCustom" extra; true selects the page-based flow
     * and disables event reporting in the customer-service dialog.
     */
    public boolean isCustomFlow = false;

    /**
     * Called only in the custom flow; the layout and views are set before the asynchronous query
     * so the callback has views to fill.
     */
    private void loadBoundPhone() {

        setContentView(R.layout.epaysdk_actv_entrance_bind_phone);

        boundPhoneView = findViewById(R.id.epaysdk_tvBoundPhone);
        changeNumberButton = findViewById(R.id.epaysdk_btnChangeNumber);

        changeNumberButton.setOnClickListener(this);
        Train.get(new GetAccountInfoTk()).of(this).exe(new IReceiver<AccountInfoDto>() {
            @Override
            protected void success(AccountInfoDto model) {
                // A null model or empty mobile leaves boundMobile unset, so onClick later routes
                // to card binding instead of the precheck.
                if (model == null || TextUtils.isEmpty(model.getMobile())) {
                    // 未绑定手机
                    boundPhoneView.setText(R.string.epaysdk_rephone_no_phone_tips);
                    changeNumberButton.setText(R.string.epaysdk_rephone_no_phone_btn);
                } else {
                    // Kept for onClick, where a non-empty value selects the change-number path.
                    boundMobile = model.getMobile();
                    boundPhoneView.setText(getString(R.string.epaysdk_password_phone_bound_number, model.getMobile()));
                }

            }

            @Override
            protected boolean fall(NewBaseResponse model, OtherCase otherCase) {
                // A failed query closes this screen and forwards the server's retcode and retdesc,
                // then lets the base receiver handle the failure as usual.
                finishWithEvent(new BaseEvent(model.retcode, model.retdesc));
                return super.fall(model, otherCase);
            }
        });
    }

    /**
     * 标题返回事件统一处理
     */
    @Override
    public void back(View view) {
        super.back(view);
        // The back action is reported as a user abort after the parent's own back handling.
        finishWithEvent(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
    }


    @Override
    public void onClick(View v) {
        if (v == changeNumberButton) {
            if (!TextUtils.isEmpty(boundMobile)) {
                // Starts the change flow for the existing number with an empty argument, the same
                // call the normal flow makes on create.
                presenter.queryPrecheck(""); // 发起换绑
            } else {
                // 跳转到绑卡页
                ControllerRouter.route("card", this, ControllerJsonBuilder.getCardJson(false, 3, null), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        // A failed card result is ignored, so this screen stays open.
                        if (result.isSuccess) {
                            // 拿到绑卡的信息
                            JSONObject otherParams = result.otherParams;
                            // optString gives an empty string for a missing key, so mobilePhone is
                            // null only when otherParams itself is null.
                            String mobilePhone = otherParams != null ? otherParams.optString("mobilePhone") : null;
                            BaseEvent baseEvent = new BaseEvent(ErrorConstant.SUCCESS, null);
                            baseEvent.obj = mobilePhone;
                            finishWithEvent(baseEvent);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // A missing extra reads as false, which selects the normal flow.
            isCustomFlow = getIntent().getBooleanExtra("cbgCustom", false);
        }
        if (isCustomFlow) {
            loadBoundPhone();
        } else {
            // 透明状态栏
            Window window = getWindow();
            // The translucent status bar flag is applied only on API 23 and above.
            if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // 正常流程直接执行动作
            presenter.queryPrecheck("");
        }
    }

    @Override
    public boolean shouldReportEvent() {
        // True only in the normal flow, where the dialog should close this screen and report.
        return !isCustomFlow;
    }

    /**
     * Passes isCustom as the "cbgCustom" extra that onCreateSdkActivity reads.
     */
    public static void start(Context context, boolean isCustom) {
        Intent intent = new Intent(context, ChangePhoneEntranceActivity.class);
        intent.putExtra("cbgCustom",isCustom);
        context.startActivity(intent);
    }
}
