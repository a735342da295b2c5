/*
 * Full-screen form of the code-entry page: it swaps in its own layout and title bar, shows the
 * caller's title when one was given, and sends the first code only when the user asks for it.
 */
package com.netease.epay.sdk.sms;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.epay.sdk.base.ui.IFullScreenFragment;
import com.netease.epay.sdk.base.view.TitleBar;
import com.netease.epay.sdk.psw.R;

public class FullPageVerifySmsDialog extends VerifySmsDialog implements IFullScreenFragment {
    @Override
    protected TitleBar initTitleBar(View view) {
        TitleBar titleBar = super.initTitleBar(view);
        if (titleBar != null) {
            if (!TextUtils.isEmpty(codeActions.getTitle())) {
                titleBar.setTitle(codeActions.getTitle());
            }
            // The back arrow runs the same abort path that the base class gives the close button.
            titleBar.setBackListener(backClickListener);
        }
        return titleBar;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.epaysdk_frag_verify_sms_full_page;
    }

    @Override
    protected int getTitleBarId() {
        return R.id.atb;
    }

    @Override
    public void dismissAllowingStateLoss() {
        // do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @Override
    protected boolean shouldAutoSendSms() {
        return false;
    }

}
