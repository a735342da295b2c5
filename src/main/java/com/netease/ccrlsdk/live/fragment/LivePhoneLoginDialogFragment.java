/*
 * Phone-number and SMS-code login dialog for the live SDK. The user enters a number, requests a
 * code through the URS SDK, then verifies it, and each URS result comes back to this fragment's
 * onSuccess or onError. A verified code leads to submitTokenLogin, which saves the login and
 * submits a LoginTask; the outcome is handled by the two onEvent methods, where BundleLoginEvent
 * shows an error and BundleParams opens the main screen and dismisses the dialog. The shared state
 * is phoneNumber, re-synced from the input before each request, and resendDeadline, which drives
 * the resend countdown through the handler. onViewCreated registers for events, and onDestroy
 * undoes that and clears the handler.
 */
package com.netease.ccrlsdk.live.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import meltefen.LoginTask;
import meltefen.CrashReporter;
import meltefen.KeyboardUtil;
import meltefen.BundleLoginEvent;
import meltefen.BundleParams;
import meltefen.ResourceHelper;
import meltefen.AppContextHolder;
import meltefen.ServerErrorMessages;
import meltefen.LiveEndConfig;
import meltefen.LoginCountdownHandler;
import meltefen.CcUtils;
import meltefen.PhoneLoginCallback;
import meltefen.StringUtil;
import meltefen.EffectDialog;
import meltefen.ToastUtil2;
import meltefen.LocalErrorMessages;
import meltefen.LoginManager;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.widget.CustomLoginInputView;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.utils.sdkbridge.SDKController;
import com.netease.loginapi.CryptoUtils;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;
import com.netease.loginapi.expose.vo.WebTicket;
import com.netease.nis.captcha.CaptchaConfiguration;

import java.net.URLEncoder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own URS callback, progress listener, input change listener and click
 * listener, so every URS call and view listener here is given this.
 */
public class LivePhoneLoginDialogFragment extends BaseSDKDialogFragment implements URSAPICallback, CustomLoginInputView.CustomInputContentChangeListener, View.OnClickListener, Progress {


    public String phoneNumber;//完整手机号（作为登录传参）

    /**
     * Opens the dialog on the current activity with the last saved login phone in its arguments,
     * which onViewCreated reads into phoneNumber. logout runs whether or not an activity was
     * found.
     */
    public static void show() {
        Activity activity = AppContextHolder.getCurrentActivity();
        if (activity != null) {
            LivePhoneLoginDialogFragment dialog = new LivePhoneLoginDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("key_last_input_phone", AppConfig.getUrsLoginPhoneNumber());
            dialog.setArguments(bundle);
            CcUtils.showFragmentSafely(AppContextHolder.getCurrentActivity(), AppContextHolder.getCurrentActivity().getFragmentManager(), dialog);
        }
        LoginManager.getInstance().logout();
    }


    public TextView loginButton;
    public TextView getCodeButton;
    public TextView agreementText;

    public CustomLoginInputView phoneInput;
    public CustomLoginInputView codeInput;
    public CheckBox agreementCheck;

    /**
     * While this is "86", isValidPhone requires exactly 11 characters; any other value accepts any
     * non-empty number.
     */
    public String countryCode = "86";


    /**
     * Epoch seconds, set in onSuccess to the time of a successful code request plus 60.
     */
    public int resendDeadline;//重新获取验证码的截止时间（秒）

    /**
     * Message 1 on this handler belongs to the resend countdown; onError removes it and onDestroy
     * clears every pending message.
     */
    public Handler handler = new Handler(new LoginCountdownHandler(this));

    /**
     * 在调用发送验证码，登录接口之后、相应的 {@link com.netease.loginapi.expose.URSAPICallback} 被调用之前，
     * Progress 接口的实现类可以在此处执行显示UI等任务
     */
    @Override
    public void onProgress() {
    }

    /**
     * 在相应的 {@link com.netease.loginapi.expose.URSAPICallback} 被调用之后，
     * Progress 接口的实现类可以在此处执行关闭UI等任务
     *
     * @param success true：若对应的 Callback 处理成功
     */
    @Override
    public void onDone(boolean success) {

    }

    /**
     * 根据 WebTicket 拼接链接地址
     */
    public final String buildTicketUrl(String ticket) {
        // Reads id, token and key from the URS config registered under the same name every URS
        // call in this class uses.
        NEConfig config = URSdk.getConfig("yijiankaibo");
        String appId = config.getId();
        String tokenParam = "token=" + config.getToken();
        // The token is wrapped as a "token=..." pair and encrypted with the config key, so the
        // target page gets it only as the encrypted params value.
        String params = CryptoUtils.encrypt(tokenParam, config.getKey());
        StringBuilder sb = new StringBuilder();
        sb.append("https://sdk.passport.example/services/ticketlogin?ticket=");
        sb.append(ticket);
        sb.append("&product=cc_client");
        sb.append("&domains=passport.example");
        sb.append("&url=");
        // Only this nested page address is URL-encoded, because its own query string would
        // otherwise split the outer query at its & separators; url2 has no query and is appended
        // as is.
        sb.append(URLEncoder.encode("https://safety.passport.example/yd/appin?module=passwordSet&id=" + appId + "&product=cc_client&params=" + params));
        sb.append("&url2=");
        sb.append("https://safety.passport.example/yd/sorry");
        return sb.toString();
    }

    /**
     * Set after a web page is opened for a ticket; onResume clears it when the user comes back and
     * opens the main screen.
     */
    public boolean pendingMainOpen;

    public void showToast(String msg) {
        // Skipped when the host activity is no longer alive, so late callbacks show no toast.
        if (isActivityAlive()) {
            ToastUtil2.showText(AppContextHolder.getContext(), msg, Toast.LENGTH_SHORT);
        }
    }


    /**
     * 检验手机号是否合法
     */
    public boolean isValidPhone(String phoneNumber) {
        if (StringUtil.isNullOrEmpty(phoneNumber)) {
            return false;
        }
        // Example: with countryCode "86", a 10-digit number fails and an 11-digit one passes; with
        // any other code, any non-empty number passes.
        boolean hasOverseaCountryCode = !TextUtils.equals(countryCode, "86") && phoneNumber.length() > 0;
        return phoneNumber.length() == 11 || hasOverseaCountryCode;
    }


    public void updateLoginButton() {
        if (loginButton != null) {
            // Enabling depends only on both fields being non-empty; the agreement box is checked
            // later, in onClick. This runs from onContentChanged for either input and once after
            // the restore in onViewCreated.
            if (phoneInput != null && StringUtil.isNotEmptyOrNull(phoneInput.getText()) && codeInput != null && StringUtil.isNotEmptyOrNull(codeInput.getText())) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }
    }

    /**
     * 是否已勾选登录协议
     */
    public boolean isAgreementChecked() {
        return agreementCheck != null && agreementCheck.isChecked();
    }

    @Override
    public void onContentChanged() {
        updateLoginButton();
    }

    public String getPhoneNumber() {
        // Returns the field as last synced; callers run syncPhoneFromInput first so it matches the
        // input with spaces removed.
        String num = phoneNumber;
        Log.d("BasePhoneLoginFragment", "getPhoneNumWithCTCode num = " + num);
        return num;
    }

    @Override
    public void onError(URSAPI ursApi, int errorType, int code, String message, Object errorObj, Object reserved) {
        try {
            Log.v("ykts", String.format("acquireSmsCode onError thread =%s ursapi = %s errorType = %s code =%s errorDescription = %s", Thread.currentThread().getName(), ursApi, errorType, code, errorObj));
            switch (ursApi) {
                // A failed code request stops the countdown, re-enables the button with the resend
                // text and returns focus to the phone input before reporting the error.
                case AQUIRE_SMS_CODE: {
                    if (handler != null) {
                        handler.removeMessages(1);
                    }
                    if (getCodeButton != null) {
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(ResourceHelper.getString(R.string.ccrlsdk_login_sms_login_resend, new Object[0]));
                    }
                    phoneInput.getEditText().requestFocus();
                    // Only an SmsUnlockCode payload is passed on; showUnlockDialog needs one,
                    // together with code 411, to show its dialog, and otherwise falls back to
                    // handleLoginError.
                    if (errorObj == null || !(errorObj instanceof SmsUnlockCode)) {
                        showUnlockDialog(code, null);
                    } else {
                        showUnlockDialog(code, (SmsUnlockCode) errorObj);
                    }
                }
                break;
                // Verification failures close the loading view; 413 goes to showCodeError, 412 has
                // its own toast, and any other code goes to handleLoginError.
                case VERTIFY_SMS_CODE: {
                    dismissLoading();
                    if (code == 413) {
                        showCodeError(code);
                    } else if (code == 412) {
                        ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_login_sms_code_error_sms_error_reach_max_times, Toast.LENGTH_SHORT);
                    } else {
                        handleLoginError(code);
                    }

                }
                break;
                default: {
                    dismissLoading();
                    handleLoginError(code);
                }
            }
            // Every failure, from any API, is reported with the phone number, the code and the
            // error type joined to the error object.
            CrashReporter.reportLoginFail(phoneNumber, code, errorType + "_" + errorObj, 7, "urs_sdk");
        } catch (Exception e) {
            Log.e("PhoneSmsLoginFragment", "onError CallBack Error", e, true);
        }
    }

    @Override
    public void onSuccess(URSAPI ursApi, Object data, Object reserved) {
        try {
            switch (ursApi) {
                case AQUIRE_SMS_CODE: {
                    // Example: a success at epoch second 1000 sets the deadline to 1060, and then
                    // message 1 is posted to the handler built with this fragment, which can read
                    // the deadline through getResendDeadline.
                    resendDeadline = ((int) (System.currentTimeMillis() / 1000) + 60);
                    handler.obtainMessage(1).sendToTarget();
                    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_login_sms_code_send_success, Toast.LENGTH_SHORT);
                    Log.v("ykts", String.format("AQUIRE_SMS_CODE onSuccess thread = %s  ursapi = %s response = %s", Thread.currentThread().getName(), ursApi, data));
                }
                break;
                case VERTIFY_SMS_CODE: {
                    Log.v("ykts", String.format("VERTIFY_SMS_CODE onSuccess thread = %s  ursapi = %s response = %s", Thread.currentThread().getName(), ursApi, data));
                    // A verified code only starts the login; the loading view stays up until a
                    // login event arrives. If the config has no token or id, no task is submitted
                    // and error -1 is shown at once.
                    if (!submitTokenLogin()) {
                        dismissLoading();
                        handleLoginError(-1);
                    }
                    if (data != null) {
                        data.toString().contains("flag_pass:false");
                    }
                }
                break;
                case AQUIRE_WEB_TICKET: {
                    // The ticket becomes a web page address; pendingMainOpen makes onResume open
                    // the main screen once the user returns from that page.
                    String ticket = ((WebTicket) data).getTicket();
                    String targetUrl = buildTicketUrl(ticket);
                    LiveEndConfig.openWebPage(targetUrl, null);
                    pendingMainOpen = true;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            CLog.w("PhoneSmsLoginFragment", "onSuccess CallBack Error", e, true);
        }
    }


    /**
     * Returns false with no side effects when the config token or id is null or empty. Otherwise
     * it saves the login info and submits a first-login task, both with login type 7, the same
     * type passed to the crash reporter at login start and on failure; the onEvent methods handle
     * what follows.
     */
    public boolean submitTokenLogin() {
        NEConfig config = URSdk.getConfig("yijiankaibo");
        String token = config.getToken();
        String appId = config.getId();

        if (!StringUtil.isNullOrEmpty(token) && !StringUtil.isNullOrEmpty(appId)) {
            LoginManager.getInstance().saveLoginInfo(7, appId, token, phoneNumber);
            LoginTask.Builder builder = LoginTask.builder(7, appId, token, phoneNumber);
            builder.firstLogin = true;
            builder.build().submit();
            return true;
        } else {
            return false;
        }
    }


    /**
     * Codes not listed here show nothing; handleLoginError passes only 1003 and 422 here, and
     * onError passes 413.
     */
    public void showCodeError(int code) {
        if (code == 413) {//验证码错误
            showToast(ResourceHelper.getString(R.string.ccrlsdk_login_sms_code_error_sms_not_right, new Object[0]));
        } else if (code == 1003) {//手机号错误
            showToast(ResourceHelper.getString(R.string.ccrlsdk_login_sms_error_phone_number_is_invalid, new Object[0]));
        } else if (code == 4131) {//密码错误
            showToast(ResourceHelper.getString(R.string.ccrlsdk_login_error_code_password_wrong, new Object[0]));
        } else if (code == 420) {//账号不存在
            showToast(ResourceHelper.getString(R.string.ccrlsdk_login_error_code_user_not_exist, new Object[0]));
        } else if (code == 609) {//需要短信登录
            showToast(ResourceHelper.getString(R.string.ccrlsdk_login_error_code_need_sms_login, new Object[0]));
        } else if (code == 602) {//账号冻结
            showToast(ResourceHelper.getString(R.string.ccrlsdk_login_error_code_account_freeze, new Object[0]));
        } else if (code == 422) {//账号被锁定
            showToast(ResourceHelper.getString(R.string.ccrlsdk_login_error_code_user_has_lock, new Object[0]));
        }

    }

    public void handleLoginError(int code) {
        // For 401 the phone input is checked again with spaces removed; an invalid number shows
        // the phone-number message, and a valid one falls through to the last branch.
        if (code == 401 && phoneInput != null && !isValidPhone(phoneInput.getText().replace(" ", ""))) {
            showCodeError(1003);
        } else if (code == 1003) {//手机号错误
            showCodeError(1003);
        } else if (code == 422) {//账号被锁定
            showCodeError(422);
        } else if (code == 2002 || code == 2003 || code == 2006) {
            showToast(ResourceHelper.getString(R.string.ccrlsdk_login_sms_error_network_unable, new Object[0]));
        } else if (code == 602) {//账号冻结
            showToast(ResourceHelper.getString(R.string.ccrlsdk_login_error_code_account_freeze, new Object[0]));
        } else {
            // Looks up a server message for the code, passing along the local table's entry for
            // it. An empty result falls back to the system error text plus the code, so -1 from
            // submitTokenLogin or an unusable token shows that text with "(-1)" unless a message
            // exists for -1.
            String msg = ServerErrorMessages.getMessage(code, LocalErrorMessages.get(String.valueOf(code)));
            showToast(StringUtil.isNullOrEmpty(msg) ? ResourceHelper.getString(R.string.ccrlsdk_login_error_code_system_error, new Object[0]) + "  错误码(" + code + ")" : msg);
        }
    }

    public final void showUnlockDialog(int code, SmsUnlockCode errorObj) {
        // Only code 411 with an unlock payload opens the dialog; any other combination goes to
        // handleLoginError.
        if (code == 411 && errorObj != null) {
            KeyboardUtil.hideKeyboard(getActivity());
            ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_7, Toast.LENGTH_SHORT);
            String code2 = errorObj.getUnlockCode();
            String target = errorObj.getNumber();
            EffectDialog dlg = CcUtils.createNiftyDialog(getActivity(), ResourceHelper.getString(R.string.ccrlsdk_login_sms_error_reach_max_times_dialog_content, new Object[0]), new PhoneLoginCallback(this, target, code2))
                    .setPositiveButtonText(ResourceHelper.getString(R.string.ccrlsdk_login_sms_error_reach_max_times_dialog_positive, new Object[0]))
                    .setNegativeButtonText(ResourceHelper.getString(R.string.ccrlsdk_login_sms_error_reach_max_times_dialog_negative, new Object[0]));
            TextView tvContent = dlg.getMessageView();
            // The dialog is created with the unformatted string; its message view is then replaced
            // by the same string formatted with the unlock code and target number and parsed as
            // HTML.
            tvContent.setText(Html.fromHtml(ResourceHelper.getString(R.string.ccrlsdk_login_sms_error_reach_max_times_dialog_content, new Object[]{code2, target})));
            dlg.show();
        } else {
            handleLoginError(code);
        }
    }

    public final void openMainAndDismiss() {
        // When the controller is null, only the dialog is dismissed. dismissAllowingStateLoss lets
        // this run even after the activity has saved its state, as it may when called from an
        // event or from onResume.
        SDKController controller = CCRecordLiveSDKMgr.getInstance().getCcSDKController().sdkController;
        if (controller != null) {
            controller.openMainActivity();
        }
        dismissAllowingStateLoss();
    }


    @Override
    public int getLayoutId() {
        return R.layout.ccrlsdk_activity_phone_login;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The login outcome (BundleParams, BundleLoginEvent) comes as events.
        ResourceHelper.register(this);

        initTopBar("一键开播手机账号注册/登录");
        // The top bar shows no back button for this dialog.
        topBackButton.setVisibility(View.GONE);

        phoneInput = (CustomLoginInputView) findViewById(R.id.input_phone_num);
        // The stored number is loaded here so that restorePhoneInput below can copy it into the
        // input field.
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("key_last_input_phone");
        }
        codeInput = (CustomLoginInputView) findViewById(R.id.input_validate_code);
        getCodeButton = (TextView) findViewById(R.id.txt_get_validate_code);
        agreementCheck = (CheckBox) findViewById(R.id.cb_cc_agreement);
        loginButton = (TextView) findViewById(R.id.txt_login);
        agreementText = (TextView) findViewById(R.id.tv_agreement_before_login_mobile);


        phoneInput.setCustomInputContentChangeListener(this);

        getCodeButton.setOnClickListener(this);

        loginButton.setOnClickListener(this);


        restoreAgreementState();
        restorePhoneInput();
        // Runs after both restores so the login button matches the restored fields.
        updateLoginButton();

        phoneInput.setCustomInputContentChangeListener(this);
        codeInput.setCustomInputContentChangeListener(this);

        ResourceHelper.bindAgreementLinks(agreementText);

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The keyboard is hidden on any click, before the button is identified.
        KeyboardUtil.hideKeyboard(getActivity());
        if (id == R.id.txt_get_validate_code) {
            // Both buttons re-sync phoneNumber from the input first, so an edited field is what
            // gets sent.
            syncPhoneFromInput();
            if (StringUtil.isNullOrEmpty(phoneNumber)) {
                ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_login_sms_input_phone_number, Toast.LENGTH_SHORT);
            } else {
                //获取验证码期间按钮不可用
                getCodeButton.setText("获取中");
                codeInput.getEditText().requestFocus();
                // The button stays disabled until onError re-enables it or the countdown
                // re-enables it through updateResendCountdown.
                getCodeButton.setEnabled(false);
                CaptchaConfiguration.Builder builder = new CaptchaConfiguration.Builder();
                URSCaptchaConfiguration ursCaptchaConfiguration = URSCaptchaConfiguration.createCaptchaConfigurationBuilder(builder, AppContextHolder.getContext());
                // Each request builds a fresh URS instance with this fragment as callback and
                // progress listener, so the result returns to onSuccess or onError tagged
                // AQUIRE_SMS_CODE.
                URSdk.customize("yijiankaibo", this)
                        .setProgress(this)
                        .build()
                        .aquireSmsCode(getPhoneNumber(), ursCaptchaConfiguration);

            }
        } else if (id == R.id.txt_login) {
            syncPhoneFromInput();
            // The checks run in order (phone, code, agreement), and the first failure shows its
            // toast and sends nothing.
            if (StringUtil.isNullOrEmpty(phoneNumber)) {
                ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_login_sms_input_phone_number, Toast.LENGTH_SHORT);
            } else {
                String code = codeInput.getText();
                if (StringUtil.isNullOrEmpty(code)) {
                    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_login_sms_input_sms_code, Toast.LENGTH_SHORT);
                } else if (!isAgreementChecked()) {
                    ToastUtil2.showText(getActivity(), ResourceHelper.getString(R.string.ccrlsdk_txt_agreement_before_login_mail_or_mobile_dialog, new Object[0]), Toast.LENGTH_SHORT);
                } else {
                    KeyboardUtil.hideKeyboard(getActivity());
                    // The loading view is closed by onError, by a login event, or by onSuccess
                    // when no token login can be submitted.
                    showLoading("登录中");
                    CrashReporter.reportLoginStart(true, 7);
                    URSdk.customize("yijiankaibo", this)
                            .setProgress(this).build()
                            .vertifySmsCode(getPhoneNumber(), code, null);
                }
            }
        }

    }

    public void syncPhoneFromInput() {
        if (phoneInput == null) {
            return;
        }
        // Removes spaces, so an input shown as "138 0013 8000" yields "13800138000".
        phoneNumber = phoneInput.getText().replace(" ", "");
    }

    public void restorePhoneInput() {
        if (phoneInput != null) {
            phoneInput.setText(phoneNumber);
            if (StringUtil.isNotEmptyOrNull(phoneNumber)) {
                // Places the cursor after the last character.
                phoneInput.setSelection(phoneNumber.length());
            }
        }
    }

    public void restoreAgreementState() {
        if (agreementCheck != null) {
            // Restores the saved agreement choice, defaulting to unchecked; onEvent(BundleParams)
            // stores true after a successful login.
            agreementCheck.setChecked(AppConfig.getIsUserAgreeAgreement(false));
        }
    }

    @Override
    public void closeDialog() {
        handleClose();
    }

    public static void updateResendCountdown(LivePhoneLoginDialogFragment dialog, int i) {
        if (dialog.getCodeButton != null) {
            // Example: i = 42 keeps the button disabled and shows the deadline text with 42; zero
            // or less re-enables it with the resend text.
            if (i > 0) {
                dialog.getCodeButton.setEnabled(false);
                dialog.getCodeButton.setText(ResourceHelper.getString(R.string.ccrlsdk_login_sms_login_deadline, new Object[]{Integer.valueOf(i)}));
            } else {
                dialog.getCodeButton.setEnabled(true);
                dialog.getCodeButton.setText(ResourceHelper.getString(R.string.ccrlsdk_login_sms_login_resend, new Object[0]));
            }
        }
    }

    public static int getResendDeadline(LivePhoneLoginDialogFragment dialog) {
        // Gives the deadline in epoch seconds, as set in onSuccess.
        return dialog.resendDeadline;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BundleLoginEvent event) {
        com.netease.cc.common.log.Log.i("TAG_LOGIN", "logfail...event.result =" + event.getInt("loginCode"), true);
        dismissLoading();

        // Runs on the main thread, so UI calls are allowed. An unusable access token maps to -1
        // and the generic message; otherwise the event's loginCode chooses the message.
        if (event.getBoolean("isAccessTokenUnable", false)) {
            handleLoginError(-1);
        } else {
            handleLoginError(event.getInt("loginCode"));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BundleParams event) {
        // Marks the agreement accepted first, then opens the main screen, dismisses the dialog and
        // stores the SDK's third-party login info.
        AppConfig.setIsUserAgreeAgreement(true);
        openMainAndDismiss();
        AppConfig.setThirdLoginInfo(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().urs);
    }

    public static void sendSmsFromFragment(LivePhoneLoginDialogFragment dialog, String phoneNum, String smsBody) {
        // A static forwarder to sendSmsIntent for a given dialog instance.
        dialog.sendSmsIntent(phoneNum, smsBody);
    }

    public final void sendSmsIntent(String phoneNum, String smsBody) {
        try {
            // SENDTO with an smsto: address opens a messaging app with the number and body filled
            // in. If starting it throws, for example when no app handles it, a long toast is shown
            // instead.
            Intent paramIntent = new Intent("android.intent.action.SENDTO", Uri.parse(new StringBuilder().append("smsto:")
                    .append(phoneNum)
                    .toString()));

            paramIntent.putExtra("sms_body", smsBody);
            startActivity(paramIntent);
        } catch (Exception e) {
            ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_tip_error_jump_to_send, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingMainOpen) {
            // Cleared before opening, so a later resume does not open the main screen a second
            // time.
            pendingMainOpen = false;
            openMainAndDismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery and drops pending countdown messages, so neither reaches this
        // fragment after it is destroyed.
        ResourceHelper.unregister(this);
        handler.removeCallbacksAndMessages(null);
    }


}
