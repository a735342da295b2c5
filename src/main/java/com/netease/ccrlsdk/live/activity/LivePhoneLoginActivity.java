/*
 * An Android login screen that signs a user in by phone number and SMS code through the login
 * SDK's "yijiankaibo" configuration. The two button clicks read the phone field and call the SDK,
 * which reports back to this same object through onSuccess and onError. A verified code hands the
 * SDK config's id and token to a LoginTask, whose outcome comes back as BundleParams (opens main
 * and finishes) or BundleLoginEvent (error toast) bus events. The resend countdown shares
 * smsDeadline and mHandler message 1, and every failure code ends in handleLoginError or
 * showErrorByCode as a toast.
 */
package com.netease.ccrlsdk.live.activity;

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

import meltefen.AppContextHolder;
import meltefen.BundleLoginEvent;
import meltefen.BundleParams;
import meltefen.CcUtils;
import meltefen.CrashReporter;
import meltefen.EffectDialog;
import meltefen.KeyboardUtil;
import meltefen.LiveEndConfig;
import meltefen.LocalErrorMessages;
import meltefen.LoginManager;
import meltefen.LoginTask;
import meltefen.PhoneLoginActivityCallback;
import meltefen.PhoneLoginMessageCallback;
import meltefen.ResourceHelper;
import meltefen.ServerErrorMessages;
import meltefen.StringUtil;
import meltefen.StringUtils2;
import meltefen.ToastUtil2;

import com.netease.cc.base.BaseActivity;
import com.netease.cc.common.config.AppConfig;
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
 * Acts as its own SDK callback, progress sink, input-change listener and click listener, so all
 * state lives in the public fields below.
 */
public class LivePhoneLoginActivity extends BaseActivity implements
        URSAPICallback,
        CustomLoginInputView.CustomInputContentChangeListener,
        View.OnClickListener, Progress {

    /**
     * Holds the prefilled number from the launch intent until readPhoneInput overwrites it with
     * the field text before each SDK call; also passed to LoginTask and crash reports.
     */
    public String phoneNumber;                      //手机号码
    /**
     * Only isValidPhone reads this and this class never assigns it, so with "86" a number is valid
     * only at exactly 11 characters.
     */
    public String countryCode = "86";             //国家代码
    public CustomLoginInputView phoneInput;
    public CustomLoginInputView codeInput;//验证码输入
    public TextView getCodeButton;
    public CheckBox agreementCheckBox;
    public TextView loginButton;//登陆按钮
    public TextView agreementText;
    /**
     * Set after a web ticket page is opened, so the next onResume (user returning from the page)
     * opens the main screen and finishes.
     */
    public boolean pendingOpenMain;//有待解决的开启Main
    /**
     * Message 1 is posted when a code is sent; it is removed on an SMS-code error, and all
     * messages are cleared in onDestroy.
     */
    public Handler mHandler = new Handler(new PhoneLoginMessageCallback(this));

    public static int getSmsDeadline(LivePhoneLoginActivity activity) {
        return activity.smsDeadline;
    }

    /**
     * With a current activity the intent starts from it; otherwise the application context is
     * used, which needs FLAG_ACTIVITY_NEW_TASK to start an activity outside an activity context.
     */
    public static void start() {

        if (AppContextHolder.getCurrentActivity() != null) {
            Intent intent = new Intent(AppContextHolder.getCurrentActivity(), LivePhoneLoginActivity.class);
            intent.putExtra("key_last_input_phone", AppConfig.getUrsLoginPhoneNumber());
            AppContextHolder.getCurrentActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(AppContextHolder.getContext(), LivePhoneLoginActivity.class);
            intent.putExtra("key_last_input_phone", AppConfig.getUrsLoginPhoneNumber());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            AppContextHolder.getContext().startActivity(intent);
        }
        // Runs after startActivity returns, so the existing session is logged out before the new
        // screen is created.
        LoginManager.getInstance().logout();
    }

    /**
     * Opens an SMS composer via ACTION_SENDTO on an smsto: URI with the body prefilled; any
     * exception, such as no app handling the intent, becomes a long toast.
     */
    public final void openSmsApp(String phoneNumber, String content) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(new StringBuilder().append("smsto:").append(phoneNumber).toString()));
            sendIntent.putExtra("sms_body", content);
            startActivity(sendIntent);
        } catch (Exception e) {
            ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_tip_error_jump_to_send, Toast.LENGTH_LONG);
        }
    }

    public final String buildTicketUrl(String ticket) {
        NEConfig config = URSdk.getConfig("yijiankaibo");
        // The forward URL carries the config id and, as params, the string "token=<config token>"
        // encrypted with the config key.
        String forwardURL = "https://aq.reg.login.example/yd/appin?module=passwordSet&id=" + config.getId() +
                "&product=cc_client&params=" + CryptoUtils.encrypt(StringUtils2.newBuilder("token=").append(config.getToken()).toString(), config.getKey());
        StringBuilder sb = new StringBuilder();
        // The ticket-login URL wraps the ticket, the URL-encoded forward URL and a second fallback
        // URL into one query string.
        sb.append("https://sdk.reg.login.example/services/ticketlogin?")
                .append("ticket=").append(ticket)
                .append("&product=").append("cc_client")
                .append("&domains=").append("login.example")
                .append("&url=").append(URLEncoder.encode(forwardURL))
                .append("&url2=").append("https://aq.reg.login.example/yd/sorry");
        return sb.toString();
    }

    public void showToast(String content) {
        // Skips the toast when the activity is no longer active, since SDK and bus callbacks can
        // arrive after the screen is gone.
        if (isActivityActive()) {
            ToastUtil2.showText(AppContextHolder.getContext(), content, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Null or empty is invalid. With country "86", "13800000000" (11 chars) passes and "1234"
     * fails; with any other country code every non-empty string passes.
     */
    public boolean isValidPhone(String phoneNum) {
        if (StringUtil.isNullOrEmpty(phoneNum)) {
            return false;
        }

        boolean isOverseas = false;
        if (!TextUtils.equals(this.countryCode, "86")) {
            if (phoneNum.length() > 0) {
                isOverseas = true;
            }
        }

        if (phoneNum.length() == 11 || isOverseas) {
            return true;
        } else {
            return false;
        }
    }

    public void updateLoginButton() {
        if (loginButton == null) {
            return;
        }
        // Enables login only when both fields have text; phone format and the agreement box are
        // checked later in onClick, not here.
        if (phoneInput == null || !StringUtil.isNotEmptyOrNull(phoneInput.getText()) || codeInput == null || !StringUtil.isNotEmptyOrNull(codeInput.getText())) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    public boolean isAgreementChecked() {
        // A missing checkbox counts as not agreed, which blocks login.
        return (agreementCheckBox != null ? agreementCheckBox.isChecked() : false);
    }

    public String getPhoneNumber() {
        // Returns the stored field unchanged and logs it; no country code is added here.
        String phoneNumWithCTCode = this.phoneNumber;
        Log.d("BasePhoneLoginFragment", "getPhoneNumWithCTCode num = " + phoneNumWithCTCode);
        return phoneNumWithCTCode;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        afterBackPressed();
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // The keyboard is hidden for any click, before either branch runs.
        KeyboardUtil.hideKeyboard(this);
        if (i == R.id.txt_get_validate_code) {
            // Must run first so the emptiness check sees the current field text rather than the
            // intent extra.
            readPhoneInput();
            if (StringUtil.isNullOrEmpty(phoneNumber)) {
                ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_login_sms_input_phone_number, Toast.LENGTH_SHORT);
            } else {
                // The button stays disabled while the request is in flight; onError re-enables it
                // as resend, and onSuccess starts the countdown.
                getCodeButton.setText("获取中");
                codeInput.getEditText().requestFocus();
                getCodeButton.setEnabled(false);
                CaptchaConfiguration.Builder builder = new CaptchaConfiguration.Builder();
                URSCaptchaConfiguration ursCaptchaConfiguration = URSCaptchaConfiguration.createCaptchaConfigurationBuilder(builder, AppContextHolder.getContext());
                // The result arrives in onSuccess or onError with action AQUIRE_SMS_CODE.
                URSdk.customize("yijiankaibo", this).setProgress(this).build().aquireSmsCode(getPhoneNumber(), ursCaptchaConfiguration);
            }
        } else if (i == R.id.txt_login) {
            readPhoneInput();

            // Checks run in order phone, code, agreement; the first failure shows a toast and
            // nothing is sent.
            if (StringUtil.isNullOrEmpty(phoneNumber)) {
                ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_login_sms_input_phone_number, Toast.LENGTH_SHORT);
            } else {
                String code = codeInput.getText();

                if (StringUtil.isNullOrEmpty(code)) {
                    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_login_sms_input_sms_code, Toast.LENGTH_SHORT);
                } else if (!isAgreementChecked()) {
                    ToastUtil2.showText(this, ResourceHelper.getString(R.string.ccrlsdk_txt_agreement_before_login_mail_or_mobile_dialog), Toast.LENGTH_SHORT);
                } else {
                    KeyboardUtil.hideKeyboard(this);
                    // This loading state is dismissed by onError, by the BundleLoginEvent handler,
                    // or when startTokenLogin fails; on success the activity finishes instead.
                    showLoading("登录中");
                    // Uses the same 7 that startTokenLogin passes to LoginManager and LoginTask,
                    // and that onError passes to the error report.
                    CrashReporter.reportLogin(true, 7);
                    URSdk.customize("yijiankaibo", this).setProgress(this).build().vertifySmsCode(getPhoneNumber(), code, null);
                }

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ccrlsdk_activity_phone_login);
        // The login outcome (BundleParams, BundleLoginEvent) comes as events.
        ResourceHelper.register(this);
        setTitleText("一键开播手机账号注册/登录");

        backView.setVisibility(View.GONE);
        phoneInput = this.findViewById(R.id.input_phone_num);
        if (this.getIntent() != null) {
            // The extra comes from start() and may be null, which restorePhoneInput tolerates.
            this.phoneNumber = this.getIntent().getStringExtra("key_last_input_phone");
        }
        codeInput = this.findViewById(R.id.input_validate_code);
        getCodeButton = this.findViewById(R.id.txt_get_validate_code);
        agreementCheckBox = this.findViewById(R.id.cb_cc_agreement);
        loginButton = this.findViewById(R.id.txt_login);
        agreementText = this.findViewById(R.id.tv_agreement_before_login_mobile);
        phoneInput.setCustomInputContentChangeListener(this);
        this.getCodeButton.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);
        // Restoring the checkbox and phone text before updateLoginButton lets the button state
        // reflect the restored values.
        this.restoreAgreementState();
        this.restorePhoneInput();
        this.updateLoginButton();
        phoneInput.setCustomInputContentChangeListener(this);
        codeInput.setCustomInputContentChangeListener(this);
        ResourceHelper.bindAgreementLinks(agreementText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ResourceHelper.unregister(this);
        // Drops pending countdown messages so the handler cannot touch this screen's views after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final BundleParams mEvent) {
        // Login here required a checked agreement box, so the acceptance is persisted for
        // restoreAgreementState on the next visit.
        AppConfig.setIsUserAgreeAgreement(true);
        openMainAndFinish();
        // finish() only schedules the close, so this still runs after openMainAndFinish returns.
        AppConfig.setThirdLoginInfo(CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().urs);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingOpenMain) {
            // Cleared before opening so a later resume cannot open the main screen a second time.
            pendingOpenMain = false;
            openMainAndFinish();
        }
    }

    @Override
    public void onSuccess(URSAPI action, Object result, Object extra) {
        try {
            switch (action) {
                case AQUIRE_SMS_CODE:
                    // Deadline in epoch seconds, 60 seconds ahead: a code sent at 1,000,000 s
                    // gives 1,000,060.
                    smsDeadline = (int) (System.currentTimeMillis() / 1000L) + 60;
                    mHandler.obtainMessage(1).sendToTarget();//手机验证
                    ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_login_sms_code_send_success, Toast.LENGTH_SHORT);
                    Log.v("ykts", String.format("AQUIRE_SMS_CODE onSuccess thread = %s  ursapi = %s response = %s", Thread.currentThread().getName(), action, result));
                    break;
                case VERTIFY_SMS_CODE:
                    Log.v("ykts", String.format("VERTIFY_SMS_CODE onSuccess thread = %s  ursapi = %s response = %s", Thread.currentThread().getName(), action, result));
                    // Fails when the SDK config lacks a token or id; -1 then has no dedicated
                    // branch and falls through to the generic message lookup in handleLoginError.
                    if (!startTokenLogin()) {
                        dismissLoading();
                        handleLoginError(-1);
                    }
                    if (result != null) {
                        result.toString().contains("flag_pass:false");
                    }
                    break;
                case AQUIRE_WEB_TICKET:
                    WebTicket webTicket = (WebTicket) result;
                    LiveEndConfig.openWebPage(buildTicketUrl(webTicket.getTicket()), null);
                    // The user leaves for the web page; onResume completes the flow on return.
                    pendingOpenMain = true;
                    break;
            }

        } catch (Exception e) {
            Log.e("PhoneSmsLoginFragment", "onSuccess CallBack Error", e, true);
        }
    }

    public final void openMainAndFinish() {
        // Without a controller only finish() runs, so no main screen is opened.
        SDKController controller = CCRecordLiveSDKMgr.getInstance().getCcSDKController().sdkController;
        if (controller != null) {
            controller.openMainActivity();
        }
        finish();
    }

    public void restorePhoneInput() {
        if (phoneInput != null) {
            phoneInput.setText(phoneNumber);
            if (StringUtil.isNotEmptyOrNull(phoneNumber)) {
                phoneInput.setSelection(phoneNumber.length());
            }
        }
    }

    public void restoreAgreementState() {
        if (agreementCheckBox != null) {
            agreementCheckBox.setChecked(AppConfig.getIsUserAgreeAgreement(false));
        }
    }

    public boolean startTokenLogin() {
        // Token and id come from the SDK config that the verified SMS code populated.
        NEConfig tempConfig = URSdk.getConfig("yijiankaibo");
        String token = tempConfig.getToken();
        String userID = tempConfig.getId();
        if (!StringUtil.isNullOrEmpty(token) && !StringUtil.isNullOrEmpty(userID)) {
            // The login info is saved before the task is submitted, with the same four values; the
            // task's result comes back as a bus event, not a return value.
            LoginManager.getInstance().saveLoginInfo(7, userID, token, phoneNumber);
            LoginTask.Builder sdkLogin = LoginTask.builder(7, userID, token, phoneNumber);
            sdkLogin.firstLogin = true;
            LoginTask mLoginTask = sdkLogin.build();
            mLoginTask.submit();
            return true;
        }
        return false;
    }

    public void readPhoneInput() {
        if (phoneInput == null) {
            return;
        }
        // Strips all spaces, so "138 0000 0000" becomes "13800000000"; a missing field leaves
        // phoneNumber unchanged.
        this.phoneNumber = phoneInput.getText().replace(" ", "");
    }

    /**
     * Static bridge so code holding only the activity reference can open the SMS composer.
     */
    public static void launchSmsApp(LivePhoneLoginActivity activity, String phoneNumber, String content) {
        activity.openSmsApp(phoneNumber, content);
    }

    @Override
    public void onError(URSAPI action, int from, int module, String desc, Object response, Object extra) {
        try {
            Log.v("ykts", String.format("acquireSmsCode onError thread =%s ursapi = %s errorType = %s code =%s errorDescription = %s",
                    Thread.currentThread().getName(), action, from, module, response));
            switch (action) {
                case VERTIFY_SMS_CODE:
                    dismissLoading();
                    // 413 is the wrong-code case and 412 the too-many-attempts case; all other
                    // codes go to the generic handler.
                    if (module == 413) {//验证码出错
                        showErrorByCode(413);
                    } else if (module == 412) {
                        ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_login_sms_code_error_sms_error_reach_max_times, Toast.LENGTH_SHORT);
                    } else {
                        handleLoginError(module);
                    }
                    break;
                case AQUIRE_SMS_CODE:
                    if (mHandler != null) {
                        // Stops the countdown so it cannot overwrite the resend label set just
                        // below.
                        mHandler.removeMessages(1);
                    }

                    if (getCodeButton != null) {
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(ResourceHelper.getString(R.string.ccrlsdk_login_sms_login_resend));
                    }
                    // Focus returns to the phone field so the user can correct the number.
                    phoneInput.getEditText().requestFocus();

                    // Only an SmsUnlockCode response is passed on; anything else becomes null,
                    // which handleUnlockError routes to the generic error path.
                    if (response != null && (response instanceof SmsUnlockCode)) {
                        handleUnlockError(module, (SmsUnlockCode) response);
                    } else {
                        handleUnlockError(module, null);
                    }
                    break;

                default:
                    dismissLoading();
                    handleLoginError(module);
                    break;
            }
            // Reached after every branch, so each SDK error is reported with the error source and
            // response joined by an underscore.
            CrashReporter.reportLoginError(phoneNumber, module, from + "_" + response, 7, "urs_sdk");
        } catch (Exception e) {
            Log.e("PhoneSmsLoginFragment", "onError CallBack Error", e, true);
        }
    }

    /**
     * Both Progress callbacks are empty; visible progress comes from showLoading and
     * dismissLoading instead.
     */
    @Override
    public void onDone(boolean success) {

    }

    @Override
    public void onProgress() {
    }

    @Override
    public void onContentChanged() {
        // Registered on both inputs, so typing in either field recomputes the button state.
        updateLoginButton();
    }

    /**
     * Seconds since the epoch when the resend window ends; stays 0 until the first code is sent.
     */
    public int smsDeadline;

    public static void updateCountdown(LivePhoneLoginActivity fragment, int countdown) {
        if (fragment.getCodeButton != null) {
            // A positive count keeps the button disabled and shows the count, e.g. 42; zero or
            // below re-enables it with the resend text.
            if (countdown > 0) {
                fragment.getCodeButton.setEnabled(false);
                fragment.getCodeButton.setText(ResourceHelper.getString(R.string.ccrlsdk_login_sms_login_deadline, countdown));
            } else {
                fragment.getCodeButton.setEnabled(true);
                fragment.getCodeButton.setText(ResourceHelper.getString(R.string.ccrlsdk_login_sms_login_resend));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final BundleLoginEvent event) {
        // Failure path of LoginTask; the loading shown in onClick is dismissed here.
        Log.i("TAG_LOGIN", StringUtils2.newBuilder("logfail...event.result =").append(event.getInt("loginCode")).toString(), true);
        dismissLoading();
        // An unusable access token overrides the event's loginCode and is shown as -1.
        if (event.getBoolean("isAccessTokenUnable", false)) {
            handleLoginError(-1);
        } else {
            handleLoginError(event.getInt("loginCode"));
        }
    }

    public void showErrorByCode(int code) {
        // Codes not listed here show nothing at all; for example 401 produces no toast.
        if (code == 413) {//验证码出错
            showToast(ResourceHelper.getString(R.string.ccrlsdk_login_sms_code_error_sms_not_right));
        } else if (code == 1003) {//手机号格式不正确
            showToast(ResourceHelper.getString(R.string.ccrlsdk_login_sms_error_phone_number_is_invalid));
        } else if (code == 4131) {//密码错误
            showToast(ResourceHelper.getString(R.string.ccrlsdk_login_error_code_password_wrong));
        } else if (code == 420) {//用户未注册
            showToast(ResourceHelper.getString(R.string.ccrlsdk_login_error_code_user_not_exist));
        } else if (code == 609) {
            showToast(ResourceHelper.getString(R.string.ccrlsdk_login_error_code_need_sms_login));
        } else if (code == 602) {
            showToast(ResourceHelper.getString(R.string.ccrlsdk_login_error_code_account_freeze));
        } else if (code == 422) {
            showToast(ResourceHelper.getString(R.string.ccrlsdk_login_error_code_user_has_lock));
        }

    }

    public final void handleUnlockError(int module, SmsUnlockCode response) {
        // Only code 411 with unlock data opens the dialog; 411 without it, like every other code,
        // goes to handleLoginError.
        if (module == 411 && response != null) {
            KeyboardUtil.hideKeyboard(this);
            ToastUtil2.showRes(AppContextHolder.getContext(), R.string.ccrlsdk_get_verify_code_error_7, Toast.LENGTH_SHORT);
            String unlockCode = response.getUnlockCode();
            String phoneNum = response.getNumber();
            // The dialog's callback receives the number and unlock code from the response, not
            // this screen's phone field.
            EffectDialog dialog = CcUtils.createNiftyDialog(this, ResourceHelper.getString(R.string.ccrlsdk_login_sms_error_reach_max_times_dialog_content), new PhoneLoginActivityCallback(this, phoneNum, unlockCode))
                    .setPositiveButtonText(ResourceHelper.getString(R.string.ccrlsdk_login_sms_error_reach_max_times_dialog_positive)).setNegativeButtonText(ResourceHelper.getString(R.string.ccrlsdk_login_sms_error_reach_max_times_dialog_negative));
            // Replaces the message with the HTML-rendered template filled with the unlock code and
            // number, since the text passed at creation has no values filled in.
            dialog.getMessageView().setText(Html.fromHtml(ResourceHelper.getString(R.string.ccrlsdk_login_sms_error_reach_max_times_dialog_content, unlockCode, phoneNum)));
            dialog.show();
        } else {
            handleLoginError(module);
        }
    }

    public void handleLoginError(int module) {
        // A 401 is turned into 1003 when the field text is not a valid number, e.g. "1234" under
        // "86"; a valid 11-digit number keeps 401 and reaches the lookup below.
        if (module == 401
                && phoneInput != null) {
            if (!isValidPhone(phoneInput.getText().replace(" ", ""))) {
                module = 1003;
            }
        }

        if (module == 1003) {//手机号格式不正确
            showErrorByCode(1003);
        } else if (module == 422) {
            showErrorByCode(422);
        } else if (module == 2002 ||
                module == 2003 ||
                module == 2006) {
            showToast(ResourceHelper.getString(R.string.ccrlsdk_login_sms_error_network_unable));
        } else if (module == 602) {
            showToast(ResourceHelper.getString(R.string.ccrlsdk_login_error_code_account_freeze));
        } else {
            // Asks ServerErrorMessages for the code, passing the LocalErrorMessages text for the
            // same code as the second argument.
            String errFromServer = ServerErrorMessages.getMessage(module, LocalErrorMessages.get(String.valueOf(module)));
            if (StringUtil.isNullOrEmpty(errFromServer)) {
                // With no text from either source the toast reads as a system error with the code
                // appended, e.g. "错误码(-1)".
                errFromServer = ResourceHelper.getString(R.string.ccrlsdk_login_error_code_system_error) + "  " + "错误码(" + module + ")";
            }
            showToast(errFromServer);
        }
    }
}
