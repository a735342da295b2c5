package com.netease.epay.sdk.base.view;

import android.view.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * "No SMS received?" help: which help fits depends on whether the bank sends the SMS.
 */
public class SmsErrorTextView extends TextView implements View.OnClickListener {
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

    /** Explains what to do when the code does not come. */
    @Override
    public void onClick(View v) {
        String msg = bankSend ? "验证码由银行发送，请确认银行预留手机号正确，或联系银行客服。"
                : "请确认手机号正确、信号良好，并查看短信是否被拦截；可稍后重新获取。";
        if (getContext() instanceof androidx.fragment.app.FragmentActivity) {
            com.netease.epay.sdk.base.util.LogicUtil.showFragmentKeepAll(
                    com.netease.epay.sdk.base.ui.OnlyMessageFragment.getInstance(msg), "OnlyMessageFragment",
                    (androidx.fragment.app.FragmentActivity) getContext());
        }
    }
}
