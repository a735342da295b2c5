/*
 * Keeps the ID clear button in step with the text. On each change it shows the button returned by
 * getClearIdButton when the text is non-empty and hides it otherwise, then passes the text to
 * onIdChanged. The before and after hooks do nothing.
 */
package meltefen;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;

public class AuthFillInfoWatcherC implements TextWatcher{
    public final AuthFillInfoFragment fragment;

    public AuthFillInfoWatcherC(AuthFillInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the row does not
        // shift as text appears or is cleared.
        if(TextUtils.isEmpty(s)){
            AuthFillInfoFragment.getClearIdButton(fragment).setVisibility(View.INVISIBLE);
        }else{
            AuthFillInfoFragment.getClearIdButton(fragment).setVisibility(View.VISIBLE);
        }
        // Runs after the button update on every change, including a change to empty text.
        fragment.onIdChanged(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
