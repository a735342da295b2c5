/*
 * Builds the account-and-password page used both for logging in and for binding, as
 * UrsLoginData.isLogin chooses. render creates the account field and the password input, then sets
 * the hints and button text from the data. It also inflates the matching footer, fills in the
 * account and passes on a reason. The login button and the password input's listener both send the
 * current account and password to onLogin, each with a callback that clears the password.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkContext;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.view.widget.EmailField;
import com.netease.mpay.view.widget.EmailFieldBase;
import com.netease.mpay.view.widget.EmailInputView;
import com.netease.mpay.view.widget.PasswordInput;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.UiUtils;

public class UrsLoginPage extends BaseLoginView<UrsLoginPage.UrsLoginData, UrsLoginPage.UrsLoginActions> {

    private EmailFieldBase accountInput;
    private PasswordInput passwordInput;
    private Button loginButton;

    public UrsLoginPage(Activity activity, UrsLoginData initData, UrsLoginActions callbacks) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_urs), initData, callbacks);
    }

    @Override
    public void render() {
        View emailBox = rootView.findViewById(R.id.netease_mpay__urs_email_box);
        // An AutoCompleteTextView in the layout gets an EmailInputView with a selection callback,
        // and any other field gets a plain EmailField. Both move focus to the password input on
        // their listener, null-checked because passwordInput is assigned only below.
        accountInput = (EditText) emailBox.findViewById(R.id.netease_mpay__urs_email) instanceof AutoCompleteTextView
                ? new EmailInputView(activity, emailBox, new EmailInputView.EmailInputCallback() {
                    @Override
                    public void onEmailSelected() {
                        if (passwordInput != null) {
                            passwordInput.requestFocusAndClick();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (passwordInput != null) {
                            passwordInput.requestFocusAndClick();
                        }
                    }
                }, new CommonConfigStore(activity).getCommonConfig().escapeDictionary)
                : new EmailField(emailBox, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (passwordInput != null) {
                            passwordInput.requestFocusAndClick();
                        }
                    }
                }, new CommonConfigStore(activity).getCommonConfig().escapeDictionary);

        // This listener repeats the login call of LoginClickListener, so both routes send the same
        // values and the same clearPassword callback.
        passwordInput = new PasswordInput(rootView.findViewById(R.id.netease_mpay__urs_password_box),
                new UiUtils.ThrottledClickListener() {
                    @Override
                    protected void onThrottledClick(View v) {
                        callbacks.onLogin(accountInput.getText(), passwordInput.getText(), new UrsPasswordCallback() {
                            @Override
                            public void clearPassword() {
                                passwordInput.clear();
                            }
                        });
                    }
                }, new CommonConfigStore(activity).getCommonConfig().escapeDictionary);

        accountInput.setHint(initData.getAccountHint(activity));
        passwordInput.setHint(PluginHelper.getString(activity, R.string.netease_mpay__login_input_login_password));
        loginButton = rootView.findViewById(R.id.netease_mpay__login);
        // The button text comes from getLoginText, where a role-bind scene overrides isLogin.
        loginButton.setText(initData.getLoginText(activity));
        loginButton.setOnClickListener(new LoginClickListener().enableCustomListener());

        // isLogin picks which footer stub is inflated. The two footers differ only in view ids,
        // and both send register and forgot-password to the same callbacks.
        if (initData.isLogin) {
            View footer = UiUtils.inflateViewStub(activity, rootView.findViewById(R.id.netease_mpay__login_urs_login_footer));
            footer.findViewById(R.id.netease_mpay__register).setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    callbacks.onRegister();
                }
            }.enableCustomListener());
            footer.findViewById(R.id.netease_mpay__login_forget_password).setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    callbacks.onForgetPassword();
                }
            }.enableCustomListener());
        } else {
            View footer =  UiUtils.inflateViewStub(activity, rootView.findViewById(R.id.netease_mpay__login_urs_bind_footer));
            footer.findViewById(R.id.netease_mpay__bind_register).setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    callbacks.onRegister();
                }
            }.enableCustomListener());
            footer.findViewById(R.id.netease_mpay__bind_forget).setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    callbacks.onForgetPassword();
                }
            }.enableCustomListener());
        }

        // The account is filled in only when it is not empty, and a non-empty reason goes to
        // onMessage after the page is built.
        if (!TextUtils.isEmpty(initData.account)) {
            accountInput.setText(initData.account);
        }
        if (!TextUtils.isEmpty(initData.reason)) {
            callbacks.onMessage(initData.reason);
        }
    }

    /**
     * Reads both fields at click time, so the values sent are whatever the user last typed.
     */
    private class LoginClickListener extends SafeClickListener {
        @Override
        protected void onSafeClick(View v) {
            callbacks.onLogin(accountInput.getText(), passwordInput.getText(), new UrsPasswordCallback() {
                @Override
                public void clearPassword() {
                    passwordInput.clear();
                }
            });
        }
    }

    public static class UrsLoginData {

        private boolean isLogin;
        private String bindTip;
        private String account;
        private String reason;

        public UrsLoginData(boolean isLogin, String bindTip) {
            this.isLogin = isLogin;
            this.bindTip = bindTip;
        }

        /**
         * With isLogin false the bind template is formatted with bindTip; with true the account
         * hint is formatted with the same argument.
         */
        String getAccountHint(Context context) {
            return PluginHelper.getFormattedString(context,
                    isLogin
                            ? R.string.netease_mpay__account_input_hint
                            : R.string.netease_mpay__urs_login_bind_template,
                    bindTip);
        }

        /**
         * Read by render, which fills the account field only when the value is not empty.
         */
        public void setAccount(String account) {
            this.account = account;
        }

        /**
         * A role-bind scene returns the bind text even when isLogin is true; otherwise isLogin
         * chooses between the login and bind labels.
         */
        String getLoginText(Context context) {
            if (SdkContext.getInstance().isRoleBindScene()) {
                return PluginHelper.getString(context, R.string.netease_mpay__urs_login_bind);
            }
            return PluginHelper.getString(context, isLogin ? R.string.netease_mpay__login : R.string.netease_mpay__urs_login_bind);
        }

        /**
         * Read by render, which passes a non-empty reason to onMessage.
         */
        public void setReason(String reason) {
            this.reason = reason;
        }
    }

    public interface UrsLoginActions extends LoginErrorListener {
        void onRegister();
        void onLogin(String email, String password, UrsLoginPage.UrsPasswordCallback callback);
        void onForgetPassword();
    }

    /**
     * Handed to onLogin so the caller can clear the password field after an attempt.
     */
    public interface UrsPasswordCallback {
        void clearPassword();
    }
}
