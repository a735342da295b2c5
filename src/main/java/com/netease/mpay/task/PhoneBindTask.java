package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.AppealUrlRequest;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.task.base.ResultCallback2;

public class PhoneBindTask extends ServerTask<MessageResponse> {
    private String mobile;

    /**
     * Never started here: the caller has to start the task, and the progress UI is hidden from the
     * outset.
     */
    public PhoneBindTask(Activity activity, String gameId, String gameSecret, String mobile, ResultCallback2<MessageResponse> callback) {
        super(activity, gameId, gameSecret, callback);
        this.mobile = mobile;
        super.hideProgress();
    }

    @Override
    protected MessageResponse performServerRequest(Helper aHelper) throws ServerError {
        return requestPhoneBind(aHelper);
    }

    protected MessageResponse requestPhoneBind(Helper aHelper) throws ServerError {
        return new UrlBuilder<MessageResponse>(activity, gameId, source).fetch(new AppealUrlRequest(aHelper.loadDevice().deviceId, user.uid, user.token, mobile));
    }
}
