/*
 * Click handler for the failed-auth fragment: on each click it fetches the fragment's callback
 * through AuthResultFailedFragment.getCallback and calls its onFinish.
 */
package meltefen;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultFailedFragment;

public class AuthResultFailedClickListener implements View.OnClickListener {

    public final AuthResultFailedFragment fragment;

    public AuthResultFailedClickListener(AuthResultFailedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AuthResultFailedFragment.getCallback(fragment).onFinish();
    }
}
