/*
 * Receives messages as an OnMessageListener and forwards each non-empty payload to the MsgHelp
 * singleton on the main thread, with the activity given at construction.
 */
package com.telderex.play.listener;

import android.app.Activity;
import android.text.TextUtils;

import com.ralmevex.common.utils.AppExecutors;
import com.ralmevex.common.utils.LogUtil;
import com.telderex.msg.MsgHelp;
import com.telderex.sdk.OnMessageListener;

import org.json.JSONException;

public class YiKeMessageListener implements OnMessageListener {

    private static final String TAG = "YIKE.YiKeMsgListener";

    private final Activity mActivity;

    public YiKeMessageListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onMessage(String mid, String message) {
        LogUtil.d(TAG, "mid: " + mid + " payload: " + message);
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Posting to the main thread lets tasks work with the activity and its views; JSON errors
        // are logged and dropped, with nothing reported back from here.
        AppExecutors.mainThread().execute(() -> {
            try {
                MsgHelp.getInstance().onParse(mActivity, message);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.d(TAG, e.getMessage());
            }
        });
    }

}
