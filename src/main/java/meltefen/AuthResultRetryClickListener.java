/*
 * Click handler for the failed-auth fragment: on each click it fetches the fragment's callback and
 * calls onProgress with the fixed values 2 and -1.
 */
package meltefen;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultFailedFragment;

public class AuthResultRetryClickListener implements View.OnClickListener {

    public final AuthResultFailedFragment fragment;

    public AuthResultRetryClickListener(AuthResultFailedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AuthResultFailedFragment.getCallback(fragment).onProgress(2, -1);
    }
}
