/*
 * Dialog result callback that, only on confirmation, asks the phone login fragment to send an SMS
 * for the stored phone and token; a cancel does nothing.
 */
package meltefen;

import com.netease.ccrlsdk.live.fragment.LivePhoneLoginDialogFragment;

public class PhoneLoginCallback implements DialogCallback {

    public final LivePhoneLoginDialogFragment fragment;

    public final String phone;

    public final String token;

    public PhoneLoginCallback(LivePhoneLoginDialogFragment fragment, String phone, String token) {
        this.fragment = fragment;
        this.phone = phone;
        this.token = token;
    }

    @Override
    public void onResult(boolean confirmed) {
        if (confirmed)
            LivePhoneLoginDialogFragment.sendSmsFromFragment(fragment, phone, token);
    }

}
