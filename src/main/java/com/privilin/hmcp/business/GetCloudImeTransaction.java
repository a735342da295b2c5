package com.privilin.hmcp.business;

import android.content.Context;

import com.privilin.hmcp.utils.LogUtils;

/**
 * Waits a while for the instance to say which input method it runs; cancelled when the play
 * stops.
 */
public class GetCloudImeTransaction extends BaseTransaction {

    public GetCloudImeTransaction(Context context) {
        super(context, "getCloudImeType");
    }

    @Override
    public BaseTimerTask createTask() {
        return new BaseTimerTask() {
            @Override
            public void run() {
                if (!isCancel()) {
                    LogUtils.i(mTaskName, "no cloud IME type in time");
                }
            }
        };
    }

    public void cancelGetCloudImeTypeTask(String reason) {
        LogUtils.i(mTaskName, "cancel: " + reason);
        cancelTimerTask();
    }
}
