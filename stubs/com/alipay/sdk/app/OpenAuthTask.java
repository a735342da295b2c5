// Stand-in for the Alipay SDK's OpenAuthTask (vendor download, not on Maven Central): answers 6001 (left without
// authorizing) on the main thread unless a test sets the next answer; a given answer comes with its auth_code.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class OpenAuthTask {
    public enum BizType {
        AccountAuth, Deduct
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    private static int nextCode = 6001;
    private static String nextAuthCode;

    public OpenAuthTask(Activity activity) {
    }

    /**
     * For tests: the answer of the next authorization only.
     */
    public static void setNextResult(int resultCode, String authCode) {
        nextCode = resultCode;
        nextAuthCode = authCode;
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, final Callback callback, boolean showLoading) {
        final int code = nextCode;
        final Bundle bundle = new Bundle();
        if (nextAuthCode != null) {
            bundle.putString("auth_code", nextAuthCode);
        }
        nextCode = 6001;
        nextAuthCode = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, code == 9000 ? "success" : "not authorized", bundle);
            }
        });
    }
}
