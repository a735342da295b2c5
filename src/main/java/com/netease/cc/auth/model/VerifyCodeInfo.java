package com.netease.cc.auth.model;

import android.widget.Toast;

import com.netease.cc.utils.JsonModel;

import meltefen.AppContextHolder;
import meltefen.StringUtil;
import meltefen.ToastUtil2;

/**
 * Reply to the verify-code request (sid 3, cid 26). rcode 0 means a code is on its way and
 * countDown seconds must pass before the next one; when smsPhone and smsWord are set the user has to
 * send smsWord to smsPhone by SMS instead of waiting for a code.
 */
public class VerifyCodeInfo extends JsonModel {
    public int rcode = -1;
    public int countDown;
    public String smsPhone;
    public String smsWord;

    public boolean needShowMessage() {
        return StringUtil.isNotEmptyOrNull(smsPhone) && StringUtil.isNotEmptyOrNull(smsWord);
    }

    public boolean needUpdateLayout() {
        return rcode == 0 || needShowMessage();
    }

    public void showCountDownTips() {
        if (!needShowMessage()) {
            ToastUtil2.showText(AppContextHolder.getContext(), "验证码已发送", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public String toString() {
        return "VerifyCodeInfo{rcode=" + rcode + ", countDown=" + countDown + ", smsPhone=" + smsPhone
                + ", smsWord=" + smsWord + "}";
    }
}
