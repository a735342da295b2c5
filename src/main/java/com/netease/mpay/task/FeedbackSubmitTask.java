/*
 * Builds one FeedbackSubmitRequest from the device id, target app id, token, type, content and
 * contact, and sends it. The reply is ignored, but a ServerError thrown by the request still
 * propagates out of runInBackground.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.FeedbackSubmitRequest;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

/**
 * Submits feedback; the caller starts it. The callback gets null on success because the reply
 * is discarded.
 */
public class FeedbackSubmitTask extends Request2 {

    /**
     * These fields are package-private, unlike the private fields of the other tasks, so code in
     * the same package can read or change them before the task runs.
     */
    String targetAppId;

    String token;
    int type;
    String content;
    String contact;

    public FeedbackSubmitTask(Activity context, String appId, String key, String targetAppId, String token, int type, String content, String contact, ResultCallback2<Void> callback) {
        super(context, appId, key, callback);

        this.targetAppId = targetAppId;

        this.token = token;
        this.type = type;
        this.content = content;
        this.contact = contact;
    }

    protected Void submit(TaskContext iContext) throws ServerError {
        UrlBuilder builder = new UrlBuilder(context, appId, key);
        // The result of request is not kept.
        builder.request(new FeedbackSubmitRequest(appId, iContext.getDevice().deviceId, targetAppId, token, type, content, contact));
        return null;
    }

    @Override
    protected Object runInBackground(TaskContext iContext) throws ServerError {
        return submit(iContext);
    }
}
