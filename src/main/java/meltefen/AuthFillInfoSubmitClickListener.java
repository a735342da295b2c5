package meltefen;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;

/**
 * Declines the wallet's real-name record: shows the form to type the name and ID in.
 */
public class AuthFillInfoSubmitClickListener implements View.OnClickListener {

    public final AuthFillInfoFragment fragment;

    public AuthFillInfoSubmitClickListener(AuthFillInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.initInputViews(fragment.getView());
    }
}
