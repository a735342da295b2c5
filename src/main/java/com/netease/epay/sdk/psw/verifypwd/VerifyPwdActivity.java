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
    /** 1 long password, 2 short password, 3 long password for a business. */
    public int a;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        a = getIntent().getIntExtra(KEY_SHOW_TYPE, 1);
        if (a == 2) {
            b();
        } else {
            c();
        }
    }

    /** After a password reset: on success the page asks again. */
    public ControllerCallback a() {
        return new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    if (a == 2) {
                        b();
                    } else {
                        c();
                    }
                }
            }
        };
    }

    /** Shows the short password page. */
    public void b() {
        a = 2;
        LogicUtil.showFragmentInActivity(withArgs(new ShortPwdFragment()), this);
    }

    /** Shows the long password page. */
    public void c() {
        if (a == 2) {
            a = 1;
        }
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
