/*
 * Password login page for a known mobile number, which is the page's init data. render() shows the
 * number formatted for display and builds a PasswordInput. The editor's submit action and the
 * login button share one listener that passes the typed password to onPasswordLogin. The SMS-login
 * and assist links go to their own callbacks. No validation happens here; the host receives the
 * raw text.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.PhoneUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.view.widget.PasswordInput;
import com.netease.mpay.widget.SafeClickListener;

public class MobilePassLoginView extends BaseLoginView<String, MobilePassLoginView.MobilePassLoginActions> {

    /**
     * Created in render(), so it is null until the first show(). The shared click listener reads
     * it only on click, after it has been created.
     */
    private PasswordInput passEditor;

    public interface MobilePassLoginActions extends LoginErrorListener {
        void onPasswordLogin(String pass);
        void onSmsLoginClick();
        void onAssistClick();
    }

    public MobilePassLoginView(Activity activity, String mobile, MobilePassLoginActions callbacks) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_pass_login), mobile, callbacks);
    }

    @Override
    void render() {
        TextView echoMobile = rootView.findViewById(R.id.netease_mpay__echo_mobile);
        echoMobile.setText(PluginHelper.getFormattedString(activity, R.string.netease_mpay__login_echo_format,
                PhoneUtils.formatDisplayPhone(initData)));

        // One listener instance serves both the editor and the login button, so both paths submit
        // the same way.
        SafeClickListener safeClickListener = new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                callbacks.onPasswordLogin(passEditor.getText());
            }
        }.enableCustomListener();

        // The escape dictionary is read from the stored common config and passed to the editor
        // each time render() runs.
        CommonConfigStore configStore = new CommonConfigStore(activity);
        passEditor = new PasswordInput(rootView.findViewById(R.id.netease_mpay__pass_editor), safeClickListener,
                configStore.getCommonConfig().escapeDictionary);
        passEditor.setHint(PluginHelper.getString(activity, R.string.netease_mpay__login_input_login_password));

        View loginButton = rootView.findViewById(R.id.netease_mpay__login);
        loginButton.setOnClickListener(safeClickListener);

        View sms = rootView.findViewById(R.id.netease_mpay__sms_login);
        sms.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                callbacks.onSmsLoginClick();
            }
        }.enableCustomListener());

        rootView.findViewById(R.id.netease_mpay__assist).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                callbacks.onAssistClick();
            }
        }.enableCustomListener());
    }
}
