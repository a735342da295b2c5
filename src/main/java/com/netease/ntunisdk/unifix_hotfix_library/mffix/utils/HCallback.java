/*
 * Intercepts messages before a wrapped Handler processes them. For message code 100, it reads the
 * "intent" field of the message's object by reflection; when that intent has a "target_activity"
 * extra, it points the intent's component at that class in the app's package. Every message,
 * changed or not, then goes to the wrapped handler's handleMessage, and true is returned so the
 * owning Handler does no handling of its own.
 */
package com.netease.ntunisdk.unifix_hotfix_library.mffix.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

public class HCallback implements Handler.Callback {

    private final String TAG = "HCallback";
    private final int LAUNCH_ACTIVITY = 100;

    private Handler mHandler;
    private Context context;

    public HCallback(Handler handler, Context context) {
        this.mHandler = handler;
        this.context = context;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == LAUNCH_ACTIVITY) {
            try {
                Object record = message.obj;
                Intent intent = (Intent) ReflectUtil.getFieldIstance(record.getClass(), record, "intent");
                String targetActivity = intent.getStringExtra("target_activity");

                if (!TextUtils.isEmpty(targetActivity)) {
                    intent.setComponent(new ComponentName(context.getPackageName(), targetActivity));
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "handleMessage e: " + e.getMessage());
            }
        }

        mHandler.handleMessage(message);

        return true;
    }
}
