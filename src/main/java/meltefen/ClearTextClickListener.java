/*
 * Click handler that empties the fragment's identityInput field.
 */
package meltefen;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;

public class ClearTextClickListener implements View.OnClickListener{
    public final AuthFillInfoFragment fragment;

    public ClearTextClickListener(AuthFillInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Setting the text fires any TextWatchers registered on identityInput, just as a user edit
        // would.
        fragment.identityInput.setText("");
    }
}
