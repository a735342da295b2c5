/*
 * Listens on the app-local broadcast channel for one push action and forwards its payload to the
 * pay-confirm SDK. One static receiver is registered and unregistered under the class lock, so
 * repeated registration is ignored until unregistration clears it. Token messages update the
 * stored token. Content messages that carry JSON with action "1" add or cancel a pending event
 * through EventManager, subject to the push switch in Config.
 */
package com.netease.payconfirm.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.payconfirm.Config;
import com.netease.payconfirm.ConfirmApi;
import com.netease.payconfirm.EventManager;
import com.netease.payconfirm.widget.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地广播接收器
 *
 */
public final class PushReceiver extends BroadcastReceiver {

    public PushReceiver() {}

    /**
     * The one registered instance; non-null means registered, and it is reset to null after
     * unregistering so that a later registerReceiver can run.
     */
    private static PushReceiver receiver;

    /**
     * 注册广播接收器
     *
     * @param context  上下文
     */
    public static synchronized void registerReceiver(Context context) {
        if (context == null || receiver != null) {
            Logger.log("Enter registerReceiver ignore");
            return;
        }
        Logger.log("Enter registerReceiver");
        receiver = new PushReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.netease.push.action.mpay.MESSAGE");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * 销毁广播接收器
     *
     * @param context  上下文
     */
    public static synchronized void unregisterReceiver(Context context) {
        if (context == null || receiver == null){
            Logger.log("Enter unregisterReceiver ignore");
            return;
        }
        Logger.log("Enter unregisterReceiver");
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.error(e);
        }
        // Cleared even when unregistering threw, so the next registerReceiver is not blocked.
        receiver = null;
    }

    /**
     * 广播接收事件
     *
     * @param context 上下文
     * @param intent  意图
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        String type = intent.getStringExtra("type");
        Logger.log("onReceive: type = " + type);
        // Intents with no type, or with a type other than token or content, pass through with no
        // effect.
        if (type == null) return;
        switch (type) {
            case "token":
                final String token = intent.getStringExtra("token");
                Logger.log("onReceive: token received");
                // An empty or missing token is ignored, so this path does not overwrite a stored
                // token with nothing.
                if (!TextUtils.isEmpty(token)) {
                    //保存token
                    ConfirmApi.getInstance().updateNgToken(token);
                }
                break;

            case "content":
                final String customContent = intent.getStringExtra("customContent");
                Logger.log(String.format("onReceive: customContent = %s", customContent));
                if (!TextUtils.isEmpty(customContent)) {
                    try {
                        JSONObject value = new JSONObject(customContent);
                        // getString throws JSONException when action or event_id is missing or
                        // null, which ends handling through the catch below after logging.
                        String action = value.getString("action");
                        final String NG_PAY_ACTION = "1";
                        if (NG_PAY_ACTION.equals(action)) {
                            if (!Config.getInstance().isNgPushEnabled()) {
                                Logger.log("ngpush_enabled is false, push with pay confirm action is ignore");
                                // return, not break, leaves onReceive entirely; the effect is the
                                // same here, since nothing follows the switch.
                                return;
                            }
                            String eventId = value.getString("event_id");
                            if (TextUtils.isEmpty(eventId)) {
                                return;
                            }
                            // A missing push_type becomes an empty string and matches neither
                            // case. Example: {"action":"1","event_id":"e1","push_type":"2"}
                            // cancels event e1, while push_type "1" adds it with the value "3".
                            String pushType = value.optString("push_type", "");
                            switch (pushType) {
                                case "1":
                                    EventManager.getInstance().addEvent(eventId, "3");
                                    break;
                                case "2":
                                    EventManager.getInstance().cancelEvent(eventId);
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        Logger.error(e);
                    }
                }
                break;
        }
    }
}
