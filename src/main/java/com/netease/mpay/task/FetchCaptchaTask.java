/*
 * Sends a phone number, verification code and captcha token as an ExternalPayQueryRequest through
 * UrlBuilder in the background step, and returns the parsed QrScanResponse as the task result.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.ExternalPayQueryRequest;
import com.netease.mpay.server.response.QrScanResponse;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;

public class FetchCaptchaTask extends Request2<QrScanResponse> {
    private String phone;
    private String verifyCode;
    private String captchaToken;

    public FetchCaptchaTask(Activity context, String appId, String key, String phone, String verifyCode,
                          String captchaToken, ResultCallback2<QrScanResponse> callback) {
        super(context, appId, key, callback);
        // The constructor prepares the task but does not start it, so the caller must call start;
        // the three fields are assigned after prepare and read only in requestData.
        prepare();
        this.phone = phone;
        this.verifyCode = verifyCode;
        this.captchaToken = captchaToken;
    }

    protected QrScanResponse requestData(TaskContext args) throws ServerError {
        UrlBuilder<QrScanResponse> urlBuilder = new UrlBuilder<>(context, appId, key);
        ExternalPayQueryRequest request = new ExternalPayQueryRequest(appId, phone, verifyCode, captchaToken);
        return urlBuilder.execute(request);
    }

    @Override
    protected Object runInBackground(TaskContext args) throws ServerError {
        return requestData(args);
    }

}
