/*
 * Shared payment-management screen that shows password, secure-phone, risk-protection, fingerprint
 * and self-help rows, and routes each tap into a named controller flow through ControllerRouter.
 * Subclasses supply account state through the abstract getters and save changes through the update
 * and set methods. refreshViewState reads those getters to decide which rows are visible and how
 * the checkboxes are set. A local broadcast and the set-or-forget password flow only raise
 * isNeedRefresh, and onResume turns that flag into one call to the subclass refresh. CoreData.biz
 * is switched for the password flows and set back to BIZ_WALLET in onDestroy.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.finger.FingerController;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.util.WalletDATrackUtil;
import com.netease.epay.sdk.wallet.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbsManagerActivity extends SdkActivity implements View.OnClickListener {
    private View vSetForgetPwd;
    private View vModifyPwd;
    private View vSwitchGen;
    private View vSwitchFinger;
    private CheckBox checkBoxFinger;
    private CheckBox checkBoxGen;
    private TextView tvHelpSelf;
    /**
     * Raised by refreshReceiver and by onSetorForgetPwd, then cleared and acted on in onResume, so
     * several signals while the screen is hidden lead to a single refresh().
     */
    private boolean isNeedRefresh = false;
    private TextView tvMaskPhoneNo;
    private TextView tvModifySecurePhoneNo;

    /**
     * Same view as vSetForgetPwd (both are tv_forget_pwd); dealHasShortpwd switches its label
     * between setting and resetting the password.
     */
    private TextView tvSetPwd;
    /**
     * Divider and modify-password row that dealHasShortpwd hides when no short password exists;
     * vTextViewNoShortGone is the same view as vModifyPwd.
     */
    private View vDivierNoShortGone;
    private View vTextViewNoShortGone;

    /**
     * Defaults to true when the launching intent has no showModifyPwdHint extra; when false, the
     * hint text is blanked and shrunk to a 12dp spacer.
     */
    private boolean showModifyPwdHint;

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /**
     * Only records the event; the reload is deferred to the next onResume rather than done here.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isNeedRefresh = true;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field is already set before any base-class creation
        // step runs.
        showModifyPwdHint = getIntent().getBooleanExtra("showModifyPwdHint", true);
        super.onCreate(savedInstanceState);
        FrameworkActivityManager.getInstance().setTempKeepActivityClass(this);
        // Listens through LocalBroadcastManager on the application context; onDestroy unregisters
        // this same receiver instance.
        IntentFilter refreshIntent = new IntentFilter("com.netease.epay.sdk.add.card.suc");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, refreshIntent);

    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        trackData("enter", null);
        setContentView(R.layout.epaysdk_actv_wallet_pay_manager);
        View rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.epaysdk_actv_bg_withlogo));
            // Tags the content view with a fixed description naming its background.
            rootView.setContentDescription("epaysdk_bg|GradientDrawable");
        }

        tvSetPwd = findViewById(R.id.tv_forget_pwd);
        vDivierNoShortGone = findViewById(R.id.v_divier1);
        vTextViewNoShortGone = findViewById(R.id.tv_modify_pwd);
        vSetForgetPwd = findViewById(R.id.tv_forget_pwd);
        tvModifySecurePhoneNo = findViewById(R.id.tvModifySecurePhoneNo);
        tvMaskPhoneNo = findViewById(R.id.tvMaskPhoneNo);
        tvHelpSelf = findViewById(R.id.tv_help_self);
        vModifyPwd = findViewById(R.id.tv_modify_pwd);
        vSwitchGen = findViewById(R.id.v_close_gen);
        vSwitchFinger = findViewById(R.id.v_switch_finger);

        vSetForgetPwd.setOnClickListener(this);
        vModifyPwd.setOnClickListener(this);
        vSwitchGen.setOnClickListener(this);
        vSwitchFinger.setOnClickListener(this);

        if (!showModifyPwdHint) {
            TextView tvModifyPwdHint = findViewById(R.id.tvModifyPwdHint);
            tvModifyPwdHint.setText("");
            tvModifyPwdHint.setHeight(UiUtil.dp2px(this, 12));
        }

        // Runs after every view field above is bound, because refreshViewState and its helpers
        // dereference them.
        refreshViewState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FrameworkActivityManager.getInstance().removeTempKeepActivityClass(this);
        // Undoes the biz type set by onModifyPwd or onSetorForgetPwd, so later code sees the
        // wallet context again.
        CoreData.biz = BizType.BIZ_WALLET;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first, so one pending signal causes exactly one refresh().
        if (isNeedRefresh) {
            isNeedRefresh = false;
            refresh();
        }
    }

    /**
     * Rebuilds row visibility and checkbox states from the subclass getters. The fingerprint and
     * risk-protection helpers only ever show their rows and never hide them once shown.
     */
    protected void refreshViewState() {
        if (showModifyPhoneEntrence()) {
            findViewById(R.id.flModifySecurePhoneNo).setVisibility(View.VISIBLE);
            tvMaskPhoneNo.setText(getMaskProtectPhone());
            tvModifySecurePhoneNo.setOnClickListener(this);
        } else {
            findViewById(R.id.flModifySecurePhoneNo).setVisibility(View.GONE);
        }

        // dealGenProtect must run first because it assigns checkBoxGen; the null check covers a
        // layout without cb_gen_status.
        dealGenProtect(hasProtect());
        if (checkBoxGen != null) {
            checkBoxGen.setChecked(isFreePassProtect());
        }
        dealHasShortpwd(hasShortPwd());

        // Bound here, before dealFingerViews sets its checked state; onSwitchFinger and
        // dealCloseFingerResult also rely on this field.
        checkBoxFinger = findViewById(R.id.cb_finger_status);
        // FingerController decides visibility from the current open state and from whether setup
        // is allowed.
        dealFingerViews(FingerController.canShowOpenFinger(this, isOpenFingerprintPay(), isCanSetFingerprintPay()));

        if (showSelfHelpEntrence()) {
            findViewById(R.id.llHelpSelf).setVisibility(View.VISIBLE);
            tvHelpSelf.setOnClickListener(this);
        } else {
            findViewById(R.id.llHelpSelf).setVisibility(View.GONE);
        }
    }

    /**
     * Only reveals the row and its tips; when isShow is false nothing changes, so the checkbox
     * keeps its previous state.
     */
    private void dealFingerViews(boolean isShow) {
        if (isShow) {
            findViewById(R.id.fl_open_finger).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_open_finger_tips).setVisibility(View.VISIBLE);

            checkBoxFinger.setChecked(isOpenFingerprintPay());
        }
    }

    private void dealGenProtect(boolean isShow) {
        checkBoxGen = findViewById(R.id.cb_gen_status);
        if (isShow) {
            findViewById(R.id.fl_close_gen).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_close_gen_tips).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: with hasShortPwd() false, the divider and modify-password row are hidden and the
     * remaining entry reads as setting a password; with true, both are shown and the entry reads
     * as forgetting it.
     */
    private void dealHasShortpwd(boolean isShortpwd) {
        if (!isShortpwd) {
            vDivierNoShortGone.setVisibility(View.GONE);
            vTextViewNoShortGone.setVisibility(View.GONE);
            tvSetPwd.setText("设置手机支付密码");
        } else {
            vDivierNoShortGone.setVisibility(View.VISIBLE);
            vTextViewNoShortGone.setVisibility(View.VISIBLE);
            tvSetPwd.setText("忘记手机支付密码");
        }
    }

    protected abstract boolean hasProtect();

    protected abstract boolean isFreePassProtect();

    protected abstract boolean hasShortPwd();

    protected abstract boolean isOpenFingerprintPay();

    protected abstract boolean isCanSetFingerprintPay();

    protected abstract void refresh();

    protected abstract boolean showModifyPhoneEntrence();

    protected abstract String getMaskProtectPhone();

    protected abstract String getSelfHelperUrl();

    protected abstract boolean showSelfHelpEntrence();

    protected abstract void updateHasShortPwd(boolean hasShortPwd);

    protected abstract void updateIsOpenFingerprintPay(boolean isOpenFingerprintPay);

    protected abstract void setMaskProtectPhone(String modifyTelNo);


    /**
     * Dispatches by view identity. The modify-phone and self-help branches can only fire after
     * refreshViewState has attached this listener to those views.
     */
    @Override
    public void onClick(View v) {
        if (v == vSetForgetPwd) {
            onSetorForgetPwd();
        } else if (v == vModifyPwd) {
            trackData("fmodifyPasswordClick", null);
            onModifyPwd();
        } else if (v == vSwitchGen) {
            onSwitchGen();
        } else if (v == vSwitchFinger) {
            onSwitchFinger();
        } else if (v == tvModifySecurePhoneNo) {
            trackData("modifyMobileClick", null);
            JSONObject requestJson = new JSONObject();
            // The currently masked phone is sent as verifyPhone to the modify-phone flow.
            LogicUtil.jsonPut(requestJson, "verifyPhone", getMaskProtectPhone());
            ControllerRouter.route("modifyPhone", AbsManagerActivity.this, requestJson, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    // The flow's own activity is closed first, whatever the outcome.
                    final FragmentActivity activity = result.activity;
                    if (activity != null) {
                        activity.finish();
                    }
                    // Only a successful result carrying a String is taken as the new phone. It is
                    // stored through the subclass, and the label is re-read through
                    // getMaskProtectPhone.
                    if (result.isSuccess && result.obj instanceof String) {
                        ToastUtil.show(AbsManagerActivity.this, R.string.epaysdk_modify_success);
                        if (result.obj instanceof String) {
                            setMaskProtectPhone((String) result.obj);
                            tvMaskPhoneNo.setText(getMaskProtectPhone());
                        }
                    }
                }
            });

        } else if (v == tvHelpSelf) {
            WebViewActivity.launch(this, getSelfHelperUrl());
        }
    }

    private void onModifyPwd() {
        // Set before routing so the modify-password flow runs under BIZ_MODIFY_PWD; onDestroy
        // resets it.
        CoreData.biz = BizType.BIZ_MODIFY_PWD;
        ControllerRouter.route("modifyPwd", this, null, null);
    }

    private void onSetorForgetPwd() {

        // An existing short password makes this a forgot-password flow (mode 1 in
        // getResetPwdJson); otherwise it sets a new password (mode 2).
        if (hasShortPwd()) {
            CoreData.biz = BizType.BIZ_FORGET_PWD;
            trackData("findPasswordClick", null);
        } else {
            CoreData.biz = BizType.BIZ_SET_PWD;
            trackData("setPasswordClick", null);
        }

        ControllerRouter.route("resetPwd",
                this,
                ControllerJsonBuilder.getResetPwdJson(false, hasShortPwd() ? 1 : 2),
                new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        // On success, the label switches to the forgot-password wording at once
                        // and the subclass records that a password now exists.
                        if (result.isSuccess) {
                            dealHasShortpwd(true);
                            updateHasShortPwd(true);
                        }
                    }
                });
        // Set right after starting the flow rather than in the callback, so returning from the
        // flow triggers refresh() in onResume whatever its outcome.
        isNeedRefresh = true;
    }

    private void onSwitchGen() {
        // Sends 1 when the checkbox is checked and 2 when it is unchecked. The checkbox flips only
        // after a successful result, so a failed call leaves it unchanged.
        ControllerRouter.route("close_risk", AbsManagerActivity.this,
                ControllerJsonBuilder.getCloseRiskJson(checkBoxGen.isChecked() ? 1 : 2),
                new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (result.isSuccess) {
                            checkBoxGen.setChecked(!checkBoxGen.isChecked());
                        }
                    }
                });
    }

    private void onSwitchFinger() {
        String state;
        // A checked box means fingerprint pay is on. Closing it asks for confirmation first, while
        // opening starts the finger flow directly with mode 1 and whether setup is allowed.
        if (checkBoxFinger.isChecked()) {
            state = "closeFingerPay";
            // 代表需要关闭
            TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public void rightClick() {
                    // Mode 2 closes fingerprint pay: success marks it closed, while failure keeps
                    // it open and shows the returned message.
                    ControllerRouter.route("finger",
                            AbsManagerActivity.this,
                            ControllerJsonBuilder.getFingerJson(2, false, null),
                            new ControllerCallback() {
                                @Override
                                public void dealResult(ControllerResult result) {
                                    if (result.isSuccess) {
                                        dealCloseFingerResult(false, null);
                                    } else {
                                        dealCloseFingerResult(true, result.msg);
                                    }
                                }
                            });
                }

                @Override
                public String getMsg() {
                    return "确定暂停使用指纹支付";
                }

                @Override
                public String getRight() {
                    return "暂停使用";
                }
            }).show(getSupportFragmentManager(), "closeFinger_confirm");
        } else {
            state = "openFingerPay";
            ControllerRouter.route("finger",
                    this,
                    ControllerJsonBuilder.getFingerJson(1, isCanSetFingerprintPay(), null),
                    new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult result) {
                            // Success marks fingerprint pay open; failure marks it closed.
                            if (result.isSuccess) {
                                dealCloseFingerResult(true, null);
                            } else {
                                // no toast for result code FC0000
                                dealCloseFingerResult(false, !"FC0000".equals(result.code) ? result.msg : null);
                            }
                        }
                    });
        }
        // Tracked as soon as the click is handled, before the dialog is answered or the flow
        // finishes, so state records the intended action rather than its result.
        Map<String, String> map = new HashMap<>();
        map.put("state", state);
        trackData("fingerPayClick", map);
    }

    private void trackData(String event, Map<String, String> ext) {
        // Both page fields are fixed to payManagement for every event from this screen.
        WalletDATrackUtil.trackCommonData(event, "payManagement", "payManagement", ext);
    }

    /**
     * isSuccess here means the resulting fingerprint state is open, not that the call succeeded;
     * both the open and the close flows pass it that way. Any shown fragments, such as the close
     * confirmation, are removed first.
     */
    public void dealCloseFingerResult(boolean isSuccess, String msg) {
        LogicUtil.clearAllFragments(AbsManagerActivity.this);
        if (isSuccess) {
            updateIsOpenFingerprintPay(true);
            checkBoxFinger.setChecked(true);
        } else {
            updateIsOpenFingerprintPay(false);
            checkBoxFinger.setChecked(false);
        }

        // A null or empty message shows no toast.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.show(AbsManagerActivity.this, msg);
        }
    }
}
