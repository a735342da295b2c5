/*
 * Click listener that, on any click, reruns the fragment's initInputViews on the fragment's
 * current root view, so the fragment must have a view by then.
 */
package meltefen;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;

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
