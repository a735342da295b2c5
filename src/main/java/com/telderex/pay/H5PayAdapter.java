package com.telderex.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.message.task.MessageTaskAdapter;
import com.telderex.msg.pay.PayH5Activity;

import org.json.JSONObject;

/**
 * Opens an H5 payment page and reports back when that page returns.
 */
public class H5PayAdapter extends MessageTaskAdapter {
    private static final String TAG = "YIKE.MessageTaskAdapter";

    @Override
    public void handle(Activity activity, JSONObject json) {
        final String url = json.optString("url");
        if (TextUtils.isEmpty(url)) {
            LogUtil.d(TAG, "payH5 url is empty");
            // Result 13 means there is no usable URL.
            sendWithRetry("{\"payInfo\": {\"m\":\"payH5\",\"result\":13}}");
            return;
        }
        PayH5Activity.startWeChatPay(activity, url);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return with request code 101 is reported as result 10, whatever the resultCode.
        if (requestCode == 101) {
            LogUtil.d(TAG, "payH5 Success");
            sendWithRetry("{\"payInfo\":{\"m\":\"payH5\",\"result\":10}}");
            return true;
        }
        return false;
    }
}
