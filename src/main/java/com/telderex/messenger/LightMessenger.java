/*
 * Implements the messenger contract on top of LPMessageSDK. init obtains the SDK instance and
 * installs a handler that forwards each received message's id and payload to the current listener.
 * sendMessage passes the payload through and returns the message id from the SDK. release
 * disconnects and drops the SDK reference, after which sends return null.
 */
package com.telderex.messenger;

import android.content.Context;

import com.draletro.message.sdk.LPMessageHandler;
import com.draletro.message.sdk.LPMessageInfo;
import com.draletro.message.sdk.LPMessageSDK;
import com.draletro.message.sdk.LPSendListener;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.OnMessageListener;
import com.telderex.sdk.SendListener;
import com.telderex.sdk.YiKeMessenger;

public class LightMessenger implements YiKeMessenger {
    public LPMessageSDK sdk;
    public OnMessageListener listener;

    @Override
    public void init(Context context, OnMessageListener listener) {
        this.sdk = LPMessageSDK.getInstance(context, null);

        this.listener = listener;

        sdk.lpSetMessageHandler(new LPMessageHandler() {
            @Override
            public void onReceiveMessage(LPMessageInfo lpMessageInfo) {
                // The listener is read on each delivery, so messages arriving after release are
                // ignored. A null message is skipped and not tracked.
                OnMessageListener current = LightMessenger.this.listener;
                if (current != null && lpMessageInfo != null) {
                    current.onMessage(lpMessageInfo.getMid(), lpMessageInfo.getPayload());
                    EventTrack.event("message_receive");
                }
            }
        });

    }

    @Override
    public void release() {
        listener = null;

        if (sdk != null) {
            sdk.lpDisconnect();
            sdk = null;
        }
    }

    @Override
    public String sendMessage(String payload, SendListener listener) {
        if (sdk != null) {
            String mid = null;
            LPMessageInfo info = sdk.lpSendMessage(payload, new LPSendListener() {
                @Override
                public void onResult(boolean success, String reason) {
                    if (listener != null) {
                        listener.onResult(success, reason);
                    }
                }
            });
            // The send event is tracked whenever the SDK is present, even when no message info
            // comes back and null is returned.
            EventTrack.event("message_send");
            if (info != null) {
                mid = info.getMid();
            }
            return mid;
        }
        return null;
    }
}
