package com.netease.epay.sdk.controller;

import android.content.Context;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.LoadingHandler;
import com.netease.epay.sdk.base.util.LogUtil;

import org.json.JSONObject;

/**
 * A business flow started by name through ControllerRouter: start() opens its screens, deal()
 * takes the screens' result and hands it on, either to the caller's callback or out of the SDK.
 */
public abstract class BaseController {
    protected JSONObject json;
    protected ControllerCallback callback;
    /** Name it was routed under; ControllerRouter sets it. */
    public String key;
    private CustomerDataBus bus;

    public BaseController(JSONObject json, ControllerCallback callback) {
        this.json = json;
        this.callback = callback;
        this.bus = BaseData.getBus();
    }

    /** Opens the flow's first screen; the base only logs. */
    public void start(Context context) {
        LogUtil.d("controller %s start", key);
    }

    /** Takes the flow's result; the base closes the loading dialog of the screen that reports it. */
    public void deal(BaseEvent event) {
        if (event != null && event.activity != null) {
            LoadingHandler.getInstance().dismissRightNow(event.activity);
        }
    }

    public CustomerDataBus getBus() {
        return bus;
    }

    /** Hands the result to the caller's callback and ends this controller. */
    protected void exitByCallBack(ControllerResult result) {
        ControllerCallback cb = callback;
        ControllerRouter.remove(this);
        onDestroy();
        if (cb != null) {
            cb.dealResult(result);
        }
    }

    /** Ends this controller and the whole SDK, reporting the event to the SDK's caller. */
    protected void exitSDK(BaseEvent event) {
        ControllerRouter.remove(this);
        onDestroy();
        if (ErrorConstant.SUCCESS.equals(event.code)) {
            ExitUtil.successCallback();
        } else {
            ExitUtil.failCallback(event.code, event.msg);
        }
    }

    /** Reports through the callback when there is one, else exits the SDK. */
    protected void exit(BaseEvent event) {
        if (callback == null) {
            exitSDK(event);
        } else {
            exitByCallBack(new ControllerResult(event.code, event.msg));
        }
    }

    protected void onDestroy() {
    }
}
