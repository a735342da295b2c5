package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * "No SMS received?" help: which help fits depends on whether the bank sends the SMS.
 */
public class SmsErrorTextView extends TextView {
    private boolean bankSend;

    public SmsErrorTextView(Context context) {
        this(context, null);
    }

    public SmsErrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("收不到验证码？");
    }

    public void setIsBankSend(boolean bankSend) {
        this.bankSend = bankSend;
        setText(bankSend ? "收不到验证码？短信由银行发送，请联系银行" : "收不到验证码？");
    }

    /** 1: a code the wallet sends; 2: one the bank of a quick-pay card sends. */
    public void setNoSmsType(int type) {
        setIsBankSend(type == 2);
    }

    public void setPhoneNum(String phone) {
        setText(getText() + (phone == null ? "" : " " + phone));
    }

    public void setOuterOnClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public boolean isBankSend() {
        return bankSend;
    }
}
