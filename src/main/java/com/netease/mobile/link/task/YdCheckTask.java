package com.netease.mobile.link.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mobile.link.core.LinkAccount;
import com.netease.mobile.link.core.LinkSession;
import com.netease.mobile.link.net.core.Callback2;
import com.netease.mobile.link.net.core.Result2;
import com.netease.mobile.link.net.model.CheckResponse;
import com.netease.mobile.link.onepass.OnePassSdk;
import com.netease.mobile.link.widget.ThreadPools;

/** Asks carrier one-pass for this device's number (masked); it is kept as the account's local phone. */
public final class YdCheckTask {
    private final Activity activity;
    private final Callback2<CheckResponse> callback;

    public YdCheckTask(Activity activity, Callback2<CheckResponse> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void execute() {
        ThreadPools.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                final String phone = OnePassSdk.preCheck(activity, LinkSession.getInstance().businessId);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LinkAccount account = LinkSession.getInstance().account;
                        if (phone != null && account != null) {
                            account.ydPreNum = phone;
                        }
                        callback.onResult(phone == null
                                ? new Result2<CheckResponse>(false, -1, null, null)
                                : new Result2<CheckResponse>(true, 200, null, new CheckResponse(phone, null)));
                    }
                });
            }
        });
    }
}
