/*
 * Routes requests broadcast inside the app to handlers chosen by request type, and runs them on a
 * small background pool. register fills a type-keyed handler map and registers one shared receiver
 * for an action string built from the app name. The send methods put a parcelable request under a
 * fixed extra key and broadcast it only to the app's own package. onReceive checks the action and
 * passes the intent to a pool thread, which finds the handler by the request's type and calls it.
 * Broadcasts sent before register, or after unregister, reach no handler.
 */
package com.netease.httpdns.provider.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.provider.receiver.handler.IReceiveHandler;
import com.netease.httpdns.provider.receiver.handler.RefreshDNSItemsBroadcastReceiveHandler;
import com.netease.httpdns.provider.receiver.handler.RefreshServerIpBroadcastReceiveHandler;
import com.netease.httpdns.provider.receiver.request.BroadcastRequest;
import com.netease.httpdns.provider.receiver.request.RefreshDNSItemsBroadcastRequest;
import com.netease.httpdns.provider.receiver.request.RefreshServerIpBroadcastRequest;
import com.netease.httpdns.util.NAppUtil;
import com.netease.httpdns.util.S;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 【弃用】
 */
@Deprecated
public class DNSEventReceiver extends BroadcastReceiver {
    private static final String ACTION_EVENT_BROADCAST = "ACTION_EVENT_BROADCAST";

    private final static String PARAM_REQUEST = "PARAM_REQUEST";

    /**
     * One core thread grows to three only once the ten-slot queue is full, and extra threads end
     * after two idle seconds. With three busy threads and a full queue, the oldest queued request
     * is discarded to admit the new one.
     */
    private static final ExecutorService SYNC_EXECUTOR_SERVICE = new ThreadPoolExecutor(1, 3, 2, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10), new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "HTTPDNS-PROCESS-SYNC-THREAD-" + mCount.getAndIncrement());
        }
    }, new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Guarded by its own monitor because register and unregister change it on the caller's thread
     * while lookups run on pool threads. Keys must equal the values returned by
     * BroadcastRequest.getType.
     */
    private static final HashMap<String, IReceiveHandler<? extends BroadcastRequest>> RECEIVER_HANDLERS = new HashMap<>();

    /**
     * One shared instance, so unregister removes the same object that register added.
     */
    private static BroadcastReceiver receiver = new DNSEventReceiver();

    public static void register(Context context) {
        if (S.LOG.showLog()) {
            S.LOG.i("[DNSEventReceiver]register");
        }
        try {
            // Clearing first leaves exactly these two handlers in the map, even when register is
            // called again.
            synchronized (RECEIVER_HANDLERS) {
                if (!RECEIVER_HANDLERS.isEmpty()) {
                    RECEIVER_HANDLERS.clear();
                }
                RECEIVER_HANDLERS.put("TYPE_REFRESH_SERVER", new RefreshServerIpBroadcastReceiveHandler());
                RECEIVER_HANDLERS.put("TYPE_REFRESH_DNS_ITEMS", new RefreshDNSItemsBroadcastReceiveHandler());
            }
            IntentFilter filter = new IntentFilter(getActionEventBroadcast());
            // From API 33 on, RECEIVER_NOT_EXPORTED stops other apps from delivering to this
            // receiver; older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        } catch (Throwable e) {
            S.LOG.e("[DNSEventReceiver]register, error", e);
        }

    }

    public static void unregister(Context context) {
        if (receiver != null) {
            try {
                // Requests still queued in the pool after this find no handler and are dropped
                // with a warning.
                synchronized (RECEIVER_HANDLERS) {
                    RECEIVER_HANDLERS.clear();
                }
                context.unregisterReceiver(receiver);
            } catch (Throwable e) {
                S.LOG.e("[DNSEventReceiver]unregister, error", e);
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (S.LOG.showLog()) {
            S.LOG.i("[DNSEventReceiver]onReceive, intent: " + intent);
        }
        String action = intent.getAction();
        // Senders build their action with the same helper, so both sides must resolve the same app
        // name or the intent is ignored here.
        if (!getActionEventBroadcast().equals(action)) {
            return;
        }
        // Handling runs on the pool so onReceive returns quickly.
        SYNC_EXECUTOR_SERVICE.submit(new Runnable() {
            @Override
            public void run() {
                syncProcessData(intent);
            }
        });
    }


    @SuppressWarnings("unchecked")
    private static void syncProcessData(Intent intent) {
        BroadcastRequest broadcastRequest = intent.getParcelableExtra(PARAM_REQUEST);
        if (S.LOG.showLog()) {
            S.LOG.i("[DNSEventReceiver]syncProcessData, broadcastRequest: " + broadcastRequest);
        }
        if (broadcastRequest == null) {
            return;
        }
        // Raw type lets handle accept the base request type, hence the unchecked suppression.
        IReceiveHandler receiveHandler;
        synchronized (RECEIVER_HANDLERS) {
            receiveHandler = RECEIVER_HANDLERS.get(broadcastRequest.getType());
        }
        if (receiveHandler == null) {
            S.LOG.w("[DNSEventReceiver]syncProcessData, receiveHandler is not found.");
            return;
        }
        // The Future from submit is never read, so without this catch a handler exception would be
        // lost without any log.
        try {
            receiveHandler.handle(broadcastRequest);
        } catch (Throwable e) {
            S.LOG.e("[DNSEventReceiver]syncProcessData, receiveHandler.handle error: ", e);
        }
    }

    public static void sendRefreshServerAction(String testServerType) {
        Intent intent = new Intent(getActionEventBroadcast());
        intent.putExtra(PARAM_REQUEST, new RefreshServerIpBroadcastRequest(testServerType));
        // Requires HttpDnsService to already hold a context; otherwise this line throws.
        Context context = HttpDnsService.getInstance().getContext();
        // Limits delivery to receivers in this app's package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendRefreshHostDNSAction(String host, List<String> hosts) {
        Intent intent = new Intent(getActionEventBroadcast());
        RefreshDNSItemsBroadcastRequest refreshDNSItemsBroadcastRequest = new RefreshDNSItemsBroadcastRequest(host);
        refreshDNSItemsBroadcastRequest.setHosts(hosts);

        intent.putExtra(PARAM_REQUEST, refreshDNSItemsBroadcastRequest);
        Context context = HttpDnsService.getInstance().getContext();
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * For an app name "demo" the action is "demoACTION_EVENT_BROADCAST"; a null or empty name
     * gives the bare constant.
     */
    public static String getActionEventBroadcast() {
        String appName = NAppUtil.getAppNameLazy();
        if (TextUtils.isEmpty(appName)) {
            return ACTION_EVENT_BROADCAST;
        } else {
            return appName + ACTION_EVENT_BROADCAST;
        }
    }
}
