/*
 * Click listener that finishes the verifying step by calling onFinish on the callback it reads
 * from the held fragment through that fragment's static accessor.
 */
package meltefen;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultVerifyingFragment;

public class AuthResultVerifyClickListener implements View.OnClickListener{


    public final AuthResultVerifyingFragment fragment;

    public AuthResultVerifyClickListener(AuthResultVerifyingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AuthResultVerifyingFragment.getCallback(fragment).onFinish();
    }
}
