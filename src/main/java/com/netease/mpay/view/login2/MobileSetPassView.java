/*
 * Page for setting a password on a mobile account. render() shows a title with the formatted
 * number when one is given. A single listener, shared by the password editor and the set button,
 * checks the input before calling onSetPassword. A failed check is reported through onMessage with
 * the matching string resource, and onSetPassword is not called.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.PhoneUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.view.widget.PasswordInput;
import com.netease.mpay.widget.SafeClickListener;

public class MobileSetPassView extends BaseLoginView<String, MobileSetPassView.SetPassActions> {

    private PasswordInput passEditor;

    public interface SetPassActions extends LoginErrorListener {
        void onSetPassword(String pass);
    }

    public MobileSetPassView(Activity activity, String mobile, SetPassActions callbacks) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_set_pass), mobile, callbacks);
    }

    /**
     * Returns true when every character is in the ASCII range 33 to 126. That range excludes
     * space, control characters and non-ASCII letters. An empty string also returns true, so the
     * caller tests for empty input first.
     */
    private boolean isPrintable(String pass) {
        for (Character c : pass.toCharArray()) {
            if (c < 33 || c > 126) {
                return false;
            }
        }
        return true;
    }

    @Override
    void render() {
        TextView title = rootView.findViewById(R.id.netease_mpay__title);
        // A null or empty number hides the title instead of filling the format with nothing.
        if(TextUtils.isEmpty(initData)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(PluginHelper.getFormattedString(activity, R.string.netease_mpay__set_pass_title,
                    PhoneUtils.formatDisplayPhone(initData)));
            title.setVisibility(View.VISIBLE);
        }

        SafeClickListener clickListener = new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                String pass = passEditor.getText();
                String content = null;
                // Checks run in order and stop at the first failure: empty input, then illegal
                // characters, then a length outside 6 to 16. For example, "ab c" fails on the
                // space before its length of 4 is considered, while "abcde" passes the character
                // check and fails on length.
                if (pass.equals("")) {
                    content = PluginHelper.getString(activity, R.string.netease_mpay__login_input_password);
                } else if (!isPrintable(pass)) {
                    content = PluginHelper.getString(activity, R.string.netease_mpay__login_err_password_illeagal_character);
                } else if (pass.length() < 6 || pass.length() > 16) {
                    content = PluginHelper.getString(activity, R.string.netease_mpay__login_err_password_size);
                } else {
                    // The return skips onMessage, which runs only when a failed check has set
                    // content.
                    callbacks.onSetPassword(pass);
                    return;
                }
                callbacks.onMessage(content);
            }
        }.enableCustomListener();

        CommonConfigStore configStore = new CommonConfigStore(activity);
        passEditor = new PasswordInput(rootView.findViewById(R.id.netease_mpay__pass_editor), clickListener,
                configStore.getCommonConfig().escapeDictionary);
        passEditor.setHint(PluginHelper.getString(activity, R.string.netease_mpay__set_mobile_pass_hint));

        View setButton = rootView.findViewById(R.id.netease_mpay__set);
        setButton.setOnClickListener(clickListener);
    }
}
