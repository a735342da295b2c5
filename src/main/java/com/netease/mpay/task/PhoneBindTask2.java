/*
 * Sets a password for a token by sending a SetPasswordRequest with the device id and udid taken
 * from the task context. The call returns no body, so the result type is Void. The constructor
 * starts the task after assigning the token and password.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.SetPasswordRequest;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

public class PhoneBindTask2 extends Request2<Void> {

    private String token;
    private String password;

    public PhoneBindTask2(Activity context, String appId, String key, String token, String password,
                          ResultCallback2<Void> callback) {
        super(context, appId, key, callback);
        this.token = token;
        this.password = password;
        start();
    }

    protected Void requestData(TaskContext args) throws ServerError {
        UrlBuilder<Void> urlBuilder = new UrlBuilder<>(context, appId, key);
        String udId = args.session.getUdid(context);
        // The device id and udid are read from the task context at run time, not captured in the
        // constructor.
        SetPasswordRequest request = new SetPasswordRequest(args.getDevice().deviceId, token, password, udId);
        return urlBuilder.execute(request);
    }

    @Override
    protected Object runInBackground(TaskContext args) throws ServerError {
        return requestData(args);
    }
}
