package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.SetPasswordRequest;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Sends a SetPasswordRequest for the current user with the given token and password; the result
 * carries no data.
 */
public class PhoneBindTask2 extends Request2<Void> {

    private String token;
    private String password;

    public PhoneBindTask2(Activity activity, String appId, String appSecret, String token, String password,
                          ResultCallback2<Void> callback) {
        super(activity, appId, appSecret, callback);
        this.token = token;
        this.password = password;
        // The request starts from the constructor, so fields must be set before this call.
        execute();
    }

    protected Void requestData(RequestArgs args) throws ServerError {
        UrlBuilder<Void> urlBuilder = new UrlBuilder<>(activity, appId, channel);
        String udId = args.owner.getSession().getUdid(activity);
        SetPasswordRequest request = new SetPasswordRequest(args.getUser().uid, token, password, udId);
        return urlBuilder.execute(request);
    }

    @Override
    protected Object runInBackground(RequestArgs args) throws ServerError {
        return requestData(args);
    }
}
