/*
 * Holds a controller's outcome for its caller: a code, a message, optional extra parameters, an
 * object, and the screen that reported it. isSuccess is worked out from the code when the result
 * is built.
 */
package com.netease.epay.sdk.controller;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;

import org.json.JSONObject;

/**
 * What a controller hands back to its caller; "000000" is success.
 */
public class ControllerResult {
    public String code;
    public String msg;
    public boolean isSuccess;
    public JSONObject otherParams;
    public Object obj;
    public FragmentActivity activity;

    public ControllerResult(String code, String msg) {
        this(code, msg, null, null);
    }

    /** A screen's event passed on as the flow's result. */
    public ControllerResult(BaseEvent event) {
        // event must not be null. The activity is copied only by this constructor.
        this(event.code, event.msg, null, event.obj);
        this.activity = event.activity;
    }

    public ControllerResult(String code, String msg, JSONObject otherParams, Object obj) {
        this.code = code;
        this.msg = msg;
        this.otherParams = otherParams;
        this.obj = obj;
        // isSuccess is set once here, so changing code later leaves it stale. Because the
        // comparison is written this way round, a null code gives false instead of throwing.
        this.isSuccess = ErrorConstant.SUCCESS.equals(code);
    }
}
