package com.netease.mobile.link.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mobile.link.R;
import com.netease.mobile.link.core.LinkSession;
import com.netease.mobile.link.net.core.Callback2;
import com.netease.mobile.link.net.core.Result2;
import com.netease.mobile.link.onepass.OnePassSdk;
import com.netease.mobile.link.widget.ThreadPools;

/** Gets carrier one-pass's token for this device's number, which the bind then proves. */
public final class OnePassRequest {
    private final Activity activity;
    private final Callback2<OnePassResult> callback;

    public static final class OnePassResult {
        public String token;
        public String secret;
    }

    public OnePassRequest(Activity activity, Callback2<OnePassResult> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void execute() {
        ThreadPools.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                final String[] token = OnePassSdk.getToken(activity, LinkSession.getInstance().businessId);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (token == null) {
                            callback.onResult(new Result2<OnePassResult>(false, -1,
                                    activity.getString(R.string.link_error_one_pass), null));
                            return;
                        }
                        OnePassResult result = new OnePassResult();
                        result.token = token[0];
                        result.secret = token[1];
                        callback.onResult(new Result2<OnePassResult>(true, 200, null, result));
                    }
                });
            }
        });
    }
}
