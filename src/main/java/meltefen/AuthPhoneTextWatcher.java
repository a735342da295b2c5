/*
 * Watches the phone-number field of AuthBindPhoneFragment. Each edit shows the clear-phone button
 * while the field has text, then stores whether the number is valid. Based on that stored flag, it
 * either enables the get-code button and gives it one color resource, or disables it and gives it
 * another. Finally it asks the fragment to refresh its next button.
 */
package meltefen;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthBindPhoneFragment;

public class AuthPhoneTextWatcher implements TextWatcher {
    public final AuthBindPhoneFragment fragment;

    public AuthPhoneTextWatcher(AuthBindPhoneFragment authBindPhoneFragment) {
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
        if (TextUtils.isEmpty(charSequence)) {
            AuthBindPhoneFragment.getClearPhoneButton(this.fragment).setVisibility(View.INVISIBLE);
        } else {
            AuthBindPhoneFragment.getClearPhoneButton(this.fragment).setVisibility(View.VISIBLE);
        }
        // Only the length is checked: ten characters are invalid and any eleven characters are
        // valid. An empty or null field is rejected by isEmpty before length is read.
        AuthBindPhoneFragment.setPhoneValid(this.fragment, !TextUtils.isEmpty(charSequence) && charSequence.length() == 11);
        // The button state follows the value read back through isPhoneValid after the set, not the
        // local expression, so both stay tied to the fragment's stored flag.
        if (AuthBindPhoneFragment.isPhoneValid(this.fragment)) {
            AuthBindPhoneFragment.getGetCodeButton(this.fragment).setEnabled(true);
            AuthBindPhoneFragment.getGetCodeButton(this.fragment).setTextColor(ResourceHelper.getColor(R.color.color_0093fb));
        } else {
            AuthBindPhoneFragment.getGetCodeButton(this.fragment).setEnabled(false);
            AuthBindPhoneFragment.getGetCodeButton(this.fragment).setTextColor(ResourceHelper.getColor(R.color.color_999999));
        }
        AuthBindPhoneFragment.updateNextButton(this.fragment);
    }
}
