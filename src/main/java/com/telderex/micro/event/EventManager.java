/*
 * Delivers in-process broadcasts to callback objects, keyed by event name, through a
 * LocalBroadcastManager bound to the application context. register wraps an EventReceiver in a
 * BroadcastReceiver, stores it under the event name and registers it for an action equal to that
 * name; unRegister removes and unregisters it. When a matching broadcast arrives, the wrapper
 * passes the action string and the intent extras to the callback. Each event name holds at most
 * one receiver at a time.
 */
package com.telderex.micro.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderex.micro.base.MicroKitApp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本地广播工具类
 * 
 */
public class EventManager {
    private final static String TAG = "EventManager";
    /**
     * 下载暂停
     */
    public static final String EVENT_DOWNLOAD_PAUSED = "event_download_paused";
    /**
     * 下载暂停取消
     */
    public static final String EVENT_DOWNLOAD_RESUMED = "event_download_resumed";

    private static volatile EventManager sInstance;
    /**
     * Keyed by event name, so registering the same event twice unregisters and replaces the stored
     * receiver.
     */
    private Map<String, YiKeLocalBR> mReceives = new ConcurrentHashMap<String, YiKeLocalBR>();
    private Context appContext;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * 构造器
     * 
     */
    private EventManager() {
        // The application context is used, so the manager lives as long as the process.
        appContext = MicroKitApp.getApp();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(appContext);

    }

    /**
     * Double-checked locking; sInstance is volatile, so a fully constructed instance is
     * visible across threads.
     */
    public static EventManager getInstance() {
        if (sInstance == null) {
            synchronized (EventManager.class) {
                if (sInstance == null) {
                    sInstance = new EventManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * 
     * 注册广播接收器
     * 
     */
    public void register(String event, EventReceiver receiver) {
        // A new wrapper is created on every call, even for a receiver that is already registered.
        YiKeLocalBR local = new YiKeLocalBR(receiver);
        YiKeLocalBR old = mReceives.put(event, local);
        if (old != null) {
            mLocalBroadcastManager.unregisterReceiver(old);
        }

        IntentFilter iFilter = new IntentFilter();
        // Only broadcasts whose action equals the event string exactly are delivered here.
        iFilter.addAction(event);

        mLocalBroadcastManager.registerReceiver(local, iFilter);

    }

    /**
     * 
     * 取消广播接收器
     * 
     * 
     */
    public void unRegister(String event) {
        // The entry is removed from the map, so the receiver is no longer held after unRegister.
        YiKeLocalBR local = mReceives.remove(event);
        mLocalBroadcastManager.unregisterReceiver(local);
    }



    private static class YiKeLocalBR extends BroadcastReceiver {
        private EventReceiver mEventReceiver;

        YiKeLocalBR(EventReceiver receiver) {
            this.mEventReceiver = receiver;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // getExtras returns null when the intent has no extras, and that null is passed on to
            // the callback.
            Bundle bundle = intent.getExtras();
            String event = intent.getAction();

            // With a null callback, the broadcast is ignored.
            if (null != mEventReceiver) {
                mEventReceiver.onReceive(event, bundle);
            }
        }
    }
}
