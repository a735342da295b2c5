/*
 * Click listener that empties the real-name input field of the fragment it was built with; it
 * keeps no other state.
 */
package meltefen;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;

public class AuthFillInfoClearClickListener implements View.OnClickListener {

    public final AuthFillInfoFragment fragment;

    public AuthFillInfoClearClickListener(AuthFillInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.realNameInput.setText("");
    }
}
