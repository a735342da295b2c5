/*
 * Click handler that forwards a confirm tap on the successful-authentication screen to the
 * callback held by that fragment, reached through its static getCallback accessor.
 */
package meltefen;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultSuccessfulFragment;

public class AuthResultConfirmListener implements View.OnClickListener {

    public final AuthResultSuccessfulFragment fragment;

    public AuthResultConfirmListener(AuthResultSuccessfulFragment authResultSuccessfulFragment) {
        this.fragment = authResultSuccessfulFragment;
    }

    @Override
    public void onClick(View view) {
        // The returned callback is called with no null check, so it has to be set before this
        // button can be tapped.
        AuthResultSuccessfulFragment.getCallback(this.fragment).onAuthSuccess();
    }
}
