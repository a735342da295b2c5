/*
 * Opens an H5 payment page for the url in a JSON message and reports the outcome through
 * sendWithRetry. handle starts PayH5Activity for a result, and onActivityResult matches that
 * request code to send the payH5 message.
 */
package com.telderex.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.message.task.MessageTaskAdapter;
import com.telderex.msg.pay.PayH5Activity;

import org.json.JSONObject;

public class H5PayAdapter extends MessageTaskAdapter {
    private static final String TAG = "YIKE.MessageTaskAdapter";
    /**
     * Its own request code: WeChatPayTask claims 101 for the WeChat page.
     */
    private static final int H5_PAY_REQUEST_CODE = 103;

    @Override
    public void handle(Activity activity, JSONObject json) {
        final String url = json.optString("url");
        // A missing or empty url is answered at once with result 13, and no page is opened.
        if (TextUtils.isEmpty(url)) {
            LogUtil.d(TAG, "payH5 url is empty");
            sendWithRetry("{\"payInfo\": {\"m\":\"payH5\",\"result\":13}}");
            return;
        }
        Intent intent = new Intent(activity, PayH5Activity.class);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, H5_PAY_REQUEST_CODE);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return of the H5 pay page is reported as result 10, whatever the resultCode.
        if (requestCode == H5_PAY_REQUEST_CODE) {
            LogUtil.d(TAG, "payH5 Success");
            sendWithRetry("{\"payInfo\":{\"m\":\"payH5\",\"result\":10}}");
            return true;
        }
        return false;
    }
}
