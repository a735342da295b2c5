/*
 * Runs an Alipay payment requested by a JSON message and reports the outcome through the YiKe
 * messenger. handle checks once whether the Alipay SDK class is present, rejects empty orders and
 * overlapping payments, then runs the blocking payV2 call on a new thread. It maps the returned
 * resultStatus to a numeric code that sendPayMessage delivers. After a payment starts, refreshTask
 * sends refreshTimer every 25 seconds on the main-thread handler until a delivered pay message
 * with paySuccess true cancels it.
 */
package com.telderex.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.ralmevex.common.utils.LogUtil;
import com.telderex.message.task.MessageTaskAdapter;
import com.telderex.sdk.SendListener;
import com.telderex.sdk.YiKeManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayAdapter extends MessageTaskAdapter {
    private static final String TAG = "YIKE.MessageTaskAdapter";
    /**
     * Set before the payment thread starts and cleared in its finally block, so a handle call made
     * during a payment returns without action.
     */
    public boolean paying;
    /**
     * 0 means not yet checked, 1 means the SDK class was found and 2 means it was not. The class
     * lookup runs only while the state is 0.
     */
    public int alipayState;
    public final MainThreadHandler handler = new MainThreadHandler();
    /**
     * Each send result, success or not, reschedules this task 25 seconds later. removeCallbacks
     * first drops any queued copies, so only one stays pending.
     */
    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            YiKeManager.getYiKeMessenger().sendMessage("refreshTimer", new SendListener() {
                @Override
                public void onResult(boolean isSuccess, String s) {
                    handler.removeCallbacks(refreshTask);
                    handler.postDelayed(refreshTask, 25 * 1000);
                }
            });
        }
    };

    @Override
    public void handle(Activity activity, JSONObject json) throws JSONException {
        if (alipayState == 0) {
            try {
                Class.forName("com.alipay.sdk.app.PayTask");
                alipayState = 1;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                alipayState = 2;
            }
        }
        if (alipayState != 1) {
            LogUtil.d(TAG, "Alipay SDK not integrated");
            return;
        }
        // getString throws JSONException when order is absent. An empty order is answered with
        // result 13, and neither a payment nor the refresh loop starts.
        final String order = json.getString("order");
        if (TextUtils.isEmpty(order)) {
            LogUtil.d(TAG, "order is empty");
            sendPayMessage("{\"payInfo\": {\"m\":\"payAli\",\"result\":13}}", false);
            return;
        }
        if (paying) {
            LogUtil.d(TAG, "Executing Alipay");
            return;
        }
        paying = true;
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(activity);
            // payV2 blocks until the payment flow ends, which is why this runs on its own thread.
            // Only the resultStatus entry decides the reported code.
            Map<String, String> result = alipay.payV2(order, true);
            LogUtil.i(TAG, result.toString());
            @SuppressWarnings("unused")
            String resultInfo = null;
            String resultStatus = null;
            for (String key : result.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = result.get(key);
                } else if (TextUtils.equals(key, "result") || TextUtils.equals(key, "memo")) {
                    resultInfo = result.get(key);
                }
            }
            try {
                JSONObject jsonResult = new JSONObject(result);
                JSONObject payInfo = new JSONObject();
                payInfo.put("m", "payAli");
                // Status 9000 maps to 0, 6001 to 12, 4000 to 11, and any other or missing status
                // to 10. The full result map is attached as resultJson.
                if (TextUtils.equals(resultStatus, "9000")) {
                    //支付成功
                    payInfo.put("result", 0);
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    //取消充值
                    payInfo.put("result", 12);
                }else if(TextUtils.equals(resultStatus, "4000")){
                    //支付失败
                    payInfo.put("result", 11);
                } else {
                    //其他状态
                    payInfo.put("result", 10);
                }
                payInfo.put("resultJson", jsonResult.toString());
                JSONObject payInfoContent = new JSONObject();
                payInfoContent.put("payInfo", payInfo);
                sendPayMessage(payInfoContent.toString(), true);
                LogUtil.d(TAG, "payAli Success");
            } catch (JSONException e) {
                // A JSON failure still reports result 13 with paySuccess true, so once that
                // message is delivered the refresh loop stops.
                sendPayMessage("{\"payInfo\": {\"m\":\"payAli\",\"result\":13}}", true);
                e.printStackTrace();
                LogUtil.d(TAG, "payAli Fail");
            } finally {
                paying = false;
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
        // The first refresh runs 25 seconds after the payment starts, whenever the payment thread
        // finishes.
        handler.postDelayed(refreshTask, 25 * 1000);
    }

    /**
     * Failed sends are retried with the same listener every 25 s until one succeeds. Only a message sent with
     * paySuccess true stops the refresh loop.
     */
    public final void sendPayMessage(String msg, boolean paySuccess) {
        YiKeManager.getYiKeMessenger().sendMessage(msg, new SendListener() {
            @Override
            public void onResult(boolean isSuccess, String mid) {
                LogUtil.d(TAG, "sendPayMessage success: " + isSuccess + " mid: " + mid);
                if (!isSuccess) {
                    handler.postDelayed(() -> YiKeManager.getYiKeMessenger().sendMessage(msg, this), 25 * 1000);
                } else if (paySuccess) {
                    handler.removeCallbacks(refreshTask);
                }
            }

        });
    }

    /**
     * Bound to the main looper, so refreshTask and the retry sends run on the main thread
     * whichever thread posts them.
     */
    public static class MainThreadHandler extends Handler {
        public MainThreadHandler() {
            super(Looper.getMainLooper());
        }
    }
}
