package com.netease.epay.sdk.psw.verifypwd;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.wallet.R;

import verifypwd.LongPwdFragment;
import verifypwd.ShortPwdFragment;

/**
 * The password page of "verifyPwd": the short or the long password over a transparent screen.
 */
public class VerifyPwdActivity extends com.netease.epay.sdk.base.ui.SdkActivity {
    public static final String KEY_SHOW_TYPE = "showType";
    public static final String KEY_PWD_TYPE = "pwdType";
    /** How the password is checked: 1 alone, 2 the short password of a flow, 3 for a flow and business. */
    public int showType;
    /** The page shown: 1 short password, 2 long password. */
    private int pwdType;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        showType = getIntent().getIntExtra(KEY_SHOW_TYPE, 1);
        pwdType = getIntent().getIntExtra(KEY_PWD_TYPE, 1);
        if (pwdType == 2) {
            showLongPwd();
        } else {
            showShortPwd();
        }
    }

    /** After a password reset: on success the page asks again. */
    public ControllerCallback resetPwdCallback() {
        return new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    if (pwdType == 2) {
                        showLongPwd();
                    } else {
                        showShortPwd();
                    }
                }
            }
        };
    }

    /** Shows the short password page. */
    public void showShortPwd() {
        pwdType = 1;
        LogicUtil.showFragmentInActivity(withArgs(new ShortPwdFragment()), this);
    }

    /** Shows the long password page. */
    public void showLongPwd() {
        pwdType = 2;
        LogicUtil.showFragmentInActivity(withArgs(new LongPwdFragment()), this);
    }

    /** The page's tips, and the business the password is for, as the flow was started with. */
    private <T extends Fragment> T withArgs(T fragment) {
        Bundle args = new Bundle();
        args.putString("tips", getIntent().getStringExtra("tips"));
        if (getIntent().hasExtra("businessType")) {
            args.putString("businessType", getIntent().getStringExtra("businessType"));
        }
        fragment.setArguments(args);
        return fragment;
    }
}
