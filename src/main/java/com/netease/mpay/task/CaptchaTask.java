/*
 * Applies for a contract of a given type for the session's account, and uses apply-and-pay instead
 * when a verify code has been set. It then loads the image named by the returned token and returns
 * the token, the captcha text and the bitmap together. Construction shows progress. setVerifyCode
 * must be called before the task runs if the apply-and-pay request is wanted.
 */
package com.netease.mpay.task;

import com.netease.mpay.task.base.Request2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.ContractApplyAndPayRequest;
import com.netease.mpay.server.request.ContractApplyRequest;
import com.netease.mpay.server.response.Credential;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.task.base.ResultCallback2;

public class CaptchaTask extends Request2 {
    /**
     * Holds the credential's second and third values as token and captcha, plus the bitmap that
     * the image cache returned for that token.
     */
    public static class CaptchaResult extends Credential.FullCredential {
        public Bitmap bitmap;

        CaptchaResult(String token, String captcha, Bitmap bitmap) {
            super(token, captcha);
            this.bitmap = bitmap;
        }
    }

    private int type;
    private int size;
    private String verifyCode;

    public CaptchaTask(Activity context, String appId, String key, int type, int size, ResultCallback2<CaptchaResult> callback) {
        super(context, appId, key, callback);
        this.type = type;
        this.size = size;
        showProgress();
    }

    public CaptchaTask setVerifyCode(String verifyCode){
        this.verifyCode = verifyCode;
        return this;
    }

    @Override
    protected CaptchaResult runInBackground(TaskContext state) throws ServerError {
        return requestCaptcha(state);
    }

    protected CaptchaResult requestCaptcha(TaskContext state) throws ServerError {
        // A null or empty verifyCode picks the plain apply request; any non-empty one sends the
        // pay variant with the code.
        Credential credential = new UrlBuilder<Credential>(context, appId, key)
                .execute(TextUtils.isEmpty(verifyCode) ? new ContractApplyRequest(state.getDevice().deviceId, state.getAccount().uid, state.getAccount().token, type)
                        : new ContractApplyAndPayRequest(state.getDevice().deviceId, state.getAccount().uid, state.getAccount().token, type, verifyCode));
        // A missing credential or an empty second value leaves no image key, so this fails as an
        // unknown server error with the generic server message.
        if(credential == null || TextUtils.isEmpty(credential.getSecond())){
            throw new ServerError.UnknownServerException().setErrorMessage(PluginHelper.getString(context, R.string.netease_mpay__network_err_server));
        }
        String captchaToken = credential.getSecond();
        String captcha = credential.getThird();
        // The token is also the image cache key, and size is passed as both width and height, so
        // the bitmap is requested square.
        Bitmap bitmap = new AccountStore(context, appId).getImageCache().loadBitmap(credential.getSecond(), size, size, false, true);
        return new CaptchaResult(captchaToken, captcha, bitmap);
    }
}
