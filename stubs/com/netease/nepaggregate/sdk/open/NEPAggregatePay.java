// Stand-in for the aggregate pay SDK's UnionPay path (the maker's private SDK, not on Maven Central): answers unpaid
// (CANCEL) for any pay message, or FAIL for an empty one, on the main thread; only a test's own call of
// setNextResult makes the next pay succeed.
package com.netease.nepaggregate.sdk.open;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class NEPAggregatePay {
    private static NEPAggregatePayResult.PayCode nextResult = NEPAggregatePayResult.PayCode.CANCEL;

    public NEPAggregatePay(Activity activity) {
    }

    /**
     * For tests: the answer of the next pay only.
     */
    public static void setNextResult(NEPAggregatePayResult.PayCode code) {
        nextResult = code;
    }

    public void unionPay(String payMessage, final NEPAggregatePayCallback callback) {
        final NEPAggregatePayResult.PayCode code = TextUtils.isEmpty(payMessage) ? NEPAggregatePayResult.PayCode.FAIL : nextResult;
        nextResult = NEPAggregatePayResult.PayCode.CANCEL;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(new NEPAggregatePayResult(code));
            }
        });
    }
}
