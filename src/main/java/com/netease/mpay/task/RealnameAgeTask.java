/*
 * A login step that runs an age check through the login manager's real-name API, using the token
 * the ticket request returned. It turns every outcome into an integer code for the
 * RealnameDetectAgeCallback. getStep reports 2 for the ticket request. shouldRetry always returns
 * false, so ticket errors fall to RetryableTask's own dialogs.
 */
package com.netease.mpay.task;

import com.netease.mpay.LoginManager;
import com.netease.mpay.RealnameDetectAgeCallback;
import com.netease.mpay.realname.AgeResult;
import com.netease.mpay.realname.RealnameCallback;
import com.netease.mpay.realname.VerifyResult;
import com.netease.mpay.task.base.ResultCallback2;

public class RealnameAgeTask extends  LoginStep {
    /**
     * May be null; every report checks it first.
     */
    RealnameDetectAgeCallback ageCallback;

    public RealnameAgeTask(String appId, String appSecret, Integer timeout, RealnameDetectAgeCallback callback) {
        super(appId, appSecret, timeout);
        ageCallback = callback;
    }

    @Override
    int getStep() {
        return 2;
    }

    @Override
    void process(String token) {
        // Without a real-name API the callback gets 3 at once, with an empty message.
        if(LoginManager.getInstance().getRealnameApi() != null){
            LoginManager.getInstance().getRealnameApi().detectAge(activity, token, new RealnameCallback() {
                @Override
                public void onAgeApiFinish(AgeResult ageResult) {
                    if(ageCallback == null) {
                        return;
                    }

                    // Mapping: success passes info through; a null result or an unlisted code
                    // gives 3, cancel gives 4, network error 2, server error 5 and unsupported
                    // device 6.
                    if (ageResult == null) {
                        ageCallback.onError(3, "");
                    } else if(AgeResult.RESULT_SUCCESS == ageResult.code) {
                        ageCallback.onResult(ageResult.info);
                    } else if(AgeResult.RESULT_CANCEL == ageResult.code){
                        ageCallback.onError(4, ageResult.errorMsg);
                    } else if(AgeResult.RESULT_NETWORK_ERROR == ageResult.code){
                        ageCallback.onError(2, ageResult.errorMsg);
                    } else if(AgeResult.RESULT_SERVER_ERROR == ageResult.code) {
                        ageCallback.onError(5, ageResult.errorMsg);
                    } else if(AgeResult.RESULT_DEVICE_NOT_SUPPORT == ageResult.code) {
                        ageCallback.onError(6, ageResult.errorMsg);
                    } else {
                        ageCallback.onError(3, ageResult.errorMsg);
                    }
                }

                @Override
                public void onVerifyApiFinish(VerifyResult verifyResult) {
                    if(ageCallback != null){
                        ageCallback.onError(4, "");
                    }
                }
            });
        } else {
            if(ageCallback != null){
                ageCallback.onError(3, "");
            }
        }
    }

    @Override
    boolean shouldRetry(ResultCallback2.ErrorCode error, String msg) {
        return false;
    }

    /**
     * Reports 1 for an error code that is no cancel, otherwise 4; a null error also gives 4.
     */
    @Override
    void onFailure(ResultCallback2.ErrorCode error, String msg) {
        if(ageCallback != null){
            ageCallback.onError(error != null && !error.isCanceled() ? 1 : 4, msg);
        }
    }
}
