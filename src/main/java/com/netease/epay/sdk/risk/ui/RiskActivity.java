package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import app.risk.FingerPrintFragment;
import app.risk.LongPasswordFragment;
import app.risk.RiskBaseFragment;
import app.risk.RiskTipsDialog;
import app.risk.ShortPasswordFragment;
import app.risk.SmsVerifyFragment;
import app.risk.UrsPasswordDialog;

/** The screen of a risk challenge: the page of the challenge the server asked for. */
public class RiskActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        RiskController controller = ControllerRouter.getController("risk");
        if (controller == null) {
            finish();
            return;
        }
        LogicUtil.showFragmentInActivity(page(controller), this);
    }

    private static Fragment page(RiskController controller) {
        switch (controller.getRiskType()) {
            case "payShortPassword":
                return ShortPasswordFragment.newInstance();
            case "payFingerPrint":
                return FingerPrintFragment.newInstance();
            case "sms":
                return SmsVerifyFragment.newInstance(controller.params.optString("mobile", null), "sms", false);
            case "ursSms":
                return SmsVerifyFragment.newInstance(controller.params.optString("ursMobile", null), "ursSms", true);
            case "ursPassword":
                return UrsPasswordDialog.newInstance();
            case "riskNotice":
                return RiskTipsDialog.newInstance(controller.params.optString("riskToken", null),
                        controller.params.optString("riskNoticeMsg", null));
            default:
                return LongPasswordFragment.newInstance();
        }
    }

    @Override
    public void onBackPressed() {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof RiskBaseFragment && f.isVisible() && ((RiskBaseFragment) f).onBackPressed()) {
                return;
            }
        }
        RiskController controller = ControllerRouter.getController("risk");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
        } else {
            super.onBackPressed();
        }
    }
}
