/*
 * A login step, number 1, that runs real-name verification on the ticket data and maps the result
 * to a status for SetRealnameCallback. When that status counts as set, it also marks the stored
 * account as real-name set. With no real-name API, mode 1 opens the set-realname screen and any
 * other mode reports 999. A rollback error from the ticket request also opens that screen instead
 * of failing.
 */
package com.netease.mpay.task;

import android.text.TextUtils;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.LoginManager;
import com.netease.mpay.MpayApi;
import com.netease.mpay.SetRealnameCallback;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.SetRealnameParams;
import com.netease.mpay.realname.AgeResult;
import com.netease.mpay.realname.RealnameCallback;
import com.netease.mpay.realname.VerifyResult;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.task.base.ResultCallback2;

public class RealnameVerifyStep extends LoginStep {
    int mode;
    SetRealnameCallback callback;
    public RealnameVerifyStep(String appId, String appSecret, int mode, Integer timeout, SetRealnameCallback callback) {
        super(appId, appSecret, timeout);
        this.mode = mode;
        this.callback = callback;
    }

    /**
     * A null callback returns early, so the account flag is updated only when someone is
     * listening.
     */
    private void notifyResult(int status){
        if(callback == null){
            return;
        }

        // Saves only on a change from unset to set. The store is keyed by appName and the current
        // account is found by channel. The last argument is true when that account shares the uid.
        if(account != null && !account.realnameSet && MpayApi.RealnameStatus.isSet(status)){
            account.realnameSet = true;
            AccountStore store = new AccountStore(activity, appName);
            Account current = store.accounts().findByName(channel);
            store.accounts().save(account, channel, current != null && TextUtils.equals(current.uid, account.uid));
        }

        callback.onFinish(status);
    }

    private void openSetRealnameActivity(){
        // The screen receives the callback in its params; notifyResult is not called on this path.
        SetRealnameParams params = new SetRealnameParams(new BaseIntentParams.AccountParams(appName, channel, LoginManager.getInstance().getConfig(appName)), callback);
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.SetRealnameActivity, params, null, requestCode);
    }

    @Override
    int getStep() {
        return 1;
    }

    @Override
    void process(String verifyData) {
        if (LoginManager.getInstance().getRealnameApi() != null) {
            LoginManager.getInstance().getRealnameApi().verify(activity, verifyData, new RealnameCallback() {
                @Override
                public void onAgeApiFinish(AgeResult ageResult) {
                    // An age answer here is reported as 999.
                    notifyResult(999);
                }

                @Override
                public void onVerifyApiFinish(VerifyResult verifyResult) {
                    // Mapping: status -1 gives 1, 0 gives 0 and 1 gives 2; a null result, -2 or
                    // any other value keeps 999.
                    int result = 999;
                    if(verifyResult != null && -2 != verifyResult.status) {
                        if (-1 == verifyResult.status){
                            result = 1;
                        } else if(0 == verifyResult.status){
                            result = 0;
                        } else if(1 == verifyResult.status){
                            result = 2;
                        }
                    }
                    notifyResult(result);
                }
            });
        } else {
            if(1 == mode){
                openSetRealnameActivity();
            } else {
                notifyResult(999);
            }
        }
    }

    @Override
    boolean shouldRetry(ResultCallback2.ErrorCode error, String msg) {
        // Returning true tells RetryableTask the error is handled, so no dialog and no onFailure
        // follow.
        if(ResultCallback2.ErrorCode.ERR_ROLLBACK_REALNAME == error) {
            openSetRealnameActivity();
            return true;
        }
        return false;
    }

    @Override
    void onFailure(ResultCallback2.ErrorCode error, String msg) {
        notifyResult(999);
    }
}
