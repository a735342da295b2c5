/*
 * Hosts VerifySmsDialog, the SMS verification fragment, and gathers the phone number it needs. It
 * reads its settings from intent extras. A non-empty quickPayId shows the dialog at once.
 * Otherwise "get_account_info.htm" is queried for the mobile number. With a number the dialog is
 * shown; without one, the flow either switches to NoSmsCbgActivity or reports FC1203. fullPage
 * sets the status bar, how the dialog is attached, and whether back presses are handled here.
 * Errors go to the "verifySms" controller, or to SdkExitKeeper when it is absent.
 */
package com.netease.epay.sdk.sms;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;

public class VerifySmsActivity extends SdkActivity {
    /**
     * Starts as true but is overwritten from the "isCbgCombinePay" extra, which defaults to false,
     * whenever an intent exists. The account-info callback reads it later.
     */
    private boolean cbgCombinePay = true;
    /**
     * Set from the "isFullPage" extra. It is read by the status-bar override, the back handler and
     * showFragment.
     */
    private boolean fullPage = false;

    @Override
    protected boolean isTransparentStatusBar() {
        // Only the non-full-page (dialog-style) mode uses a transparent status bar.
        return !fullPage;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 被调起时如果不是全屏，则不需要处理，可直接退出
        if (fullPage) {
            // In full-page mode the dialog was added into android.R.id.content, so it is found
            // there. Its own back listener then runs with a null view.
            Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (fragment instanceof VerifySmsDialog) {
                ((VerifySmsDialog) fragment).backClickListener.onClick(null);
            } else {
                VerifySmsController controller = ControllerRouter.getController("verifySms");
                if (controller != null) {
                    // With no dialog present, a user abort goes to the controller, or to ExitUtil
                    // when none is registered.
                    controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
                } else {
                    ExitUtil.failCallback("FC0000", "用户手动退出该业务");
                }
            }
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // 是否全屏
        if (intent != null) {
            fullPage = intent.getBooleanExtra("isFullPage", false);
        }

        setContentView(R.layout.epaysdk_actv_transparent);

        // Skipped on recreation, when the fragment manager restores fragments that were already
        // added. This avoids adding the dialog twice and repeating the account request.
        if (savedInstanceState == null) {
            String uuid = null;
            String title = null;
            String tips = null;
            boolean isVoice = false;
            String mobile = null;
            String quickPayId = null;
            String businessType = null;
            if (intent != null) {
                uuid = intent.getStringExtra("uuid");
                title = intent.getStringExtra("title");
                tips = intent.getStringExtra("tips");
                isVoice = intent.getBooleanExtra("isVoice", false);
                mobile = intent.getStringExtra("mobile");
                quickPayId = intent.getStringExtra("quickPayId");
                businessType = intent.getStringExtra("businessType");
                // 没有手机号时是否转到补卡页面
                cbgCombinePay = intent.getBooleanExtra("isCbgCombinePay", false);
            }
            // With a quickPayId the account lookup is skipped, and the mobile extra is passed as
            // given, even if null.
            if (!TextUtils.isEmpty(quickPayId)) {
                showFragment(mobile, uuid, title, tips, isVoice, quickPayId, businessType);
                return;
            }

            // These final copies exist because the anonymous network callback captures them.
            final String finalUuid = uuid;
            final String finalTitle = title;
            final String finalTips = tips;
            final boolean finalVoice = isVoice;
            final String finalBusinessType = businessType;
            HttpClient.startRequest("get_account_info.htm", new JsonBuilder().build(), false, this, new NetCallback<AccountInfoDto>() {

                @Override
                public void success(FragmentActivity homeActivity, AccountInfoDto response) {
                    String mobile = null;
                    if (response != null) {
                        mobile = response.getMobile();
                    }
                    // 拿到手机号后展示验证短信弹窗，没拿到的话根据需要决定是否转到补卡页面
                    if (!TextUtils.isEmpty(mobile)) {
                        showFragment(mobile, finalUuid, finalTitle, finalTips, finalVoice, null, finalBusinessType);
                    } else {
                        // An empty mobile with cbgCombinePay true opens the add-card page and
                        // closes this one. When it is false, the controller gets FC1203, or the
                        // SDK exits with FC1204 if there is no controller.
                        if (cbgCombinePay) {
                            NoSmsCbgActivity.start(VerifySmsActivity.this, finalUuid);
                            finish();
                        } else {
                            VerifySmsController verifyController = ControllerRouter.getController("verifySms");
                            if (verifyController != null) {
                                verifyController.deal(new BaseEvent("FC1203", getString(R.string.epaysdk_failed_no_safe_phone)));
                            } else {
                                SdkExitKeeper.callExitFailed("FC1204", "SDK内部出现错误退出");
                            }
                        }
                    }
                }

                @Override
                public boolean parseFailureBySelf(NewBaseResponse response) {
                    // The server's retcode and retdesc are reported together with this activity.
                    VerifySmsController controller = ControllerRouter.getController("verifySms");
                    if (controller != null) {
                        controller.deal(new BaseEvent(response.retcode, response.retdesc, VerifySmsActivity.this));
                    } else {
                        SdkExitKeeper.callExitFailed(response.retcode, response.retdesc);
                        finish();
                    }
                    // Returning true marks every failure as handled here; if the controller is
                    // gone, the flow exits with the server's failure.
                    return true;
                }
            });
        }
    }

    private void showFragment(String mobile, String uuid, String title, String tips, boolean isVoice, String quickPayId, String businessType) {
        // The account response can arrive after the activity is destroyed, and committing a
        // fragment transaction then would fail.
        if (isDestroyed()) {
            return;
        }
        if (fullPage) {
            // Full-page mode adds the dialog as a plain fragment filling the content view.
            // Otherwise LogicUtil shows it over the transparent layout.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                    VerifySmsDialog.newInstance(fullPage, mobile, uuid, title, tips, isVoice, quickPayId, businessType)).commit();
        } else {
            LogicUtil.showFragmentInActivity(
                    VerifySmsDialog.newInstance(fullPage, mobile, uuid, title, tips, isVoice, quickPayId, businessType), this);
        }
    }
}
