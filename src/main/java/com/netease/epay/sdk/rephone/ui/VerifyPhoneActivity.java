/*
 * Verifies a phone number by SMS code. start passes the number and a uuid; the screen asks for a
 * code on open and sends the typed code, with both values, to VerifyPhonePresenter. Sending and
 * resending go through the SendSmsButton listener, whose sendSms callback asks the presenter to
 * deliver a code to the same number.
 */
package com.netease.epay.sdk.rephone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.rephone.R;
import com.netease.epay.sdk.rephone.presenter.VerifyPhonePresenter;

public class VerifyPhoneActivity extends PresenterActivity<VerifyPhonePresenter> implements View.OnClickListener, SendSmsButton.ISendSmsListener {

    private TextView phoneText;
    private SendSmsButton sendSmsButton;
    private Button doneButton;

    private EditText smsInput;

    private String uuid;
    private String phone;

    public static void start(Context context, String target, String uuid) {
        Intent intent = new Intent(context, VerifyPhoneActivity.class);
        intent.putExtra("verifyPhone", target);
        intent.putExtra("uuid", uuid);
        context.startActivity(intent);
    }

    private void submitCode(String code) {
        // phone and uuid were checked as non-empty in onCreateSdkActivity, so only the code varies
        // between calls.
        presenter.submitVerify(code, phone, uuid);
    }

    private void readIntentArgs() {
        Intent intent = getIntent();

        phone = intent.getStringExtra("verifyPhone");
        uuid = intent.getStringExtra("uuid");
    }

    private void setupSmsInput() {
        new EditBindButtonUtil(doneButton).addEditText(smsInput);

        sendSmsButton.setListener(this);
        LogicUtil.showSoftInput(smsInput);
    }

    private void initViews() {
        phoneText = findViewById(R.id.epaysdk_tvPhoneNumber);
        sendSmsButton = findViewById(R.id.btn_send_sms);
        sendSmsButton.sendSms(true);

        smsInput = findViewById(R.id.et_input_sms);

        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);

        // The number is shown formatted by LogicUtil.formatPhoneNumber, but the raw value is the
        // one submitted.
        phoneText.setText(getString(R.string.epaysdk_password_phone_verify_new_phone_desc, LogicUtil.formatPhoneNumber(phone)));

        SmsErrorTextView errorTextView = findViewById(R.id.tv_receiving_sms_error);
        errorTextView.setNoSmsType(5);
    }

    @Override
    public void onClick(View v) {
        String code = smsInput.getText().toString();
        // Only emptiness is checked. Any non-empty text, spaces included, goes to the presenter
        // unchanged, and an empty field shows a toast instead.
        if (!TextUtils.isEmpty(code)) {
            submitCode(code);
        } else {
            showToast("请输入正确的验证码");
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_phone_verification);

        readIntentArgs();
        // Both extras are required. Without either one, the screen reports "EP0023_P" and closes
        // before any view is set up or any SMS is requested.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(uuid)) {
            ExceptionUtil.uploadSentry("EP0023_P");
            finish();
            return;
        }
        // setupSmsInput uses doneButton, smsInput and sendSmsButton, which initViews assigns, so
        // this order must hold.
        initViews();
        setupSmsInput();
    }

    @Override
    public void sendSms() {
        // The success callback is empty, so a delivered code changes nothing on this screen.
        presenter.sendPhoneAuthCode(this.phone, new NetCallback() {
            @Override
            public void success(FragmentActivity activity, Object jsonResponseData) {

            }
        });
    }
}
