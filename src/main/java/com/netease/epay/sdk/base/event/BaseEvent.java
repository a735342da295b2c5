/*
 * Every constructor funnels into the three-argument one, which alone sets isSuccess; the others
 * take a server response's retcode and retdesc, or an SDK custom code.
 */
package com.netease.epay.sdk.base.event;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.network.NewBaseResponse;

/**
 * A screen's result handed to its controller's deal(); "000000" is success.
 */
public class BaseEvent {
    public String code;
    public String msg;
    public FragmentActivity activity;
    public Object obj;
    public boolean isSuccess;

    public BaseEvent(String code, String msg) {
        this(code, msg, null);
    }

    public BaseEvent(String code, String msg, FragmentActivity activity) {
        this.code = code;
        this.msg = msg;
        this.activity = activity;
        // Only the exact code "000000" counts, and a null code gives false because equals is
        // called on the constant.
        this.isSuccess = ErrorConstant.SUCCESS.equals(code);
    }

    public BaseEvent(NewBaseResponse response, FragmentActivity activity) {
        this(response.retcode, response.retdesc, activity);
    }

    public BaseEvent(ErrorConstant.CUSTOM_CODE code) {
        // The null picks the CUSTOM_CODE-with-activity overload, so the event carries the custom
        // code's own message.
        this(code, null);
    }

    public BaseEvent(ErrorConstant.CUSTOM_CODE code, FragmentActivity activity) {
        this(code.code, code.msg, activity);
    }
}
