/*
 * Sends the app's text messages to the game on the access socket and keeps each one until
 * removeSendMessage reports its ack back, re-sending every pending message on the main thread each
 * RETRY_INTERVAL ms. sendMessage stores the message under a fresh ack, sends it and restarts the
 * retry timer. The retry task walks the pending map, counts sends per ack in mRetries and drops a
 * message once its count reaches MAX_RETRY. stopRetrySendMessage cancels the timer and forgets
 * every pending message.
 */
package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends the app's messages to the game over the service's access socket (type 1) and sends them
 * again until the service's copy comes back with the message's ack, at most MAX_RETRY times.
 */
public class MessageManager {

    private static final long RETRY_INTERVAL = 5000L;
    /**
     * A message is sent once by sendMessage and at most three more times by the retry task: with a
     * 5000 ms interval the re-sends come about 5, 10 and 15 s later, and at 20 s the count of 3
     * drops it.
     */
    private static final int MAX_RETRY = 3;

    private final IWebSocket mWebSocket;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by ack and holding the exact text that was sent; concurrent maps, so a removal by ack
     * from another thread does not break the retry task's iteration.
     */
    private final Map<Integer, String> mPending = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> mRetries = new ConcurrentHashMap<>();
    /**
     * Starts at 0, so the first message's ack is 1.
     */
    private final AtomicInteger mAck = new AtomicInteger();
    private HmcpPlayerListener mListener;

    private final Runnable mRetryTask = new Runnable() {
        @Override
        public void run() {
            Iterator<Map.Entry<Integer, String>> it = mPending.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, String> entry = it.next();
                int count = mRetries.containsKey(entry.getKey()) ? mRetries.get(entry.getKey()) : 0;
                if (count >= MAX_RETRY) {
                    it.remove();
                    mRetries.remove(entry.getKey());
                    continue;
                }
                mRetries.put(entry.getKey(), count + 1);
                mWebSocket.sendTextMessage(WebSocketManager.WebSocketType.TYPE_ACCESS, entry.getValue());
            }
            // The task reposts itself only while something is pending; after that only the next
            // sendMessage starts it again.
            if (!mPending.isEmpty()) {
                mHandler.postDelayed(this, RETRY_INTERVAL);
            }
        }
    };

    public MessageManager(Context context, IWebSocket webSocket) {
        mWebSocket = webSocket;
    }

    public void setHmcpPlayerListener(HmcpPlayerListener listener) {
        mListener = listener;
    }

    public void sendMessage(String content, String cid, String uid, MessageType type, OnSendMessageListener listener) {
        int ack = mAck.incrementAndGet();
        JSONObject payload = new JSONObject(true);
        payload.put("cid", cid);
        payload.put("uid", uid);
        payload.put("messageType", type.name());
        payload.put("content", content);
        JSONObject message = new JSONObject(true);
        message.put("type", 1);
        message.put("ack", ack);
        // The payload is nested as a JSON string, not as an object; new JSONObject(true) keeps
        // keys in insertion order.
        message.put("payload", payload.toJSONString());
        String text = message.toJSONString();
        mPending.put(ack, text);
        mWebSocket.sendTextMessage(WebSocketManager.WebSocketType.TYPE_ACCESS, text);
        // Removing before posting keeps a single scheduled retry task; each new message also
        // pushes the next re-send of every older pending message back to a full interval from now.
        mHandler.removeCallbacks(mRetryTask);
        mHandler.postDelayed(mRetryTask, RETRY_INTERVAL);
        if (listener != null) {
            listener.result(true, "");
        }
    }

    /** The service's copy of a sent message came back: it is not sent again. */
    public void removeSendMessage(boolean fromServer, Message message) {
        if (message != null) {
            mPending.remove(message.ack);
            mRetries.remove(message.ack);
        }
    }

    public void stopRetrySendMessage() {
        mHandler.removeCallbacks(mRetryTask);
        mPending.clear();
        mRetries.clear();
    }
}
