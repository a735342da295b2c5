/*
 * Watches the verification-code field of AuthBindPhoneFragment and keeps the fragment's code state
 * in step with each edit. On every change it shows the clear-code button only while the field has
 * text. It then records whether the code is valid and asks the fragment to refresh its next
 * button. Only onTextChanged does work; the before and after hooks are empty.
 */
package meltefen;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthBindPhoneFragment;

public class AuthCodeTextWatcher implements TextWatcher {
    public final AuthBindPhoneFragment fragment;

    public AuthCodeTextWatcher(AuthBindPhoneFragment authBindPhoneFragment) {
        this.fragment = authBindPhoneFragment;
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        boolean codeValid;
        if (TextUtils.isEmpty(charSequence)) {
            AuthBindPhoneFragment.getClearCodeButton(this.fragment).setVisibility(View.INVISIBLE);
        } else {
            AuthBindPhoneFragment.getClearCodeButton(this.fragment).setVisibility(View.VISIBLE);
        }
        // Only the length is tested, so any four characters are valid: "1234" or "12a4" gives
        // true, while "123", "12345" or an empty field gives false, and the flag is recomputed on
        // every edit.
        if (TextUtils.isEmpty(charSequence) || charSequence.length() != 4) {
            codeValid = false;
        } else {
            codeValid = true;
        }
        AuthBindPhoneFragment.setCodeValid(this.fragment, codeValid);
        AuthBindPhoneFragment.updateNextButton(this.fragment);
    }
}
