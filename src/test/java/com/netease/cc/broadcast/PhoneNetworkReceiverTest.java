package com.netease.cc.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.cc.common.tcp.TcpHost;
import com.netease.cc.kv.MmkvHost;

import meltefen.AppContextHolder;
import meltefen.AppStateTracker;
import meltefen.NetworkChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Connectivity changes reach the live layer as the local broadcast and the EventBus event. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.netease.cc.common.tcp", "com.tencent.mmkv"},
        shadows = {TcpHost.class, MmkvHost.class})
public class PhoneNetworkReceiverTest {
    private Application app;
    private PhoneNetworkReceiver receiver;
    private final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
    private final BlockingQueue<NetworkChangeEvent> events = new LinkedBlockingQueue<>();
    private final BroadcastReceiver local = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            states.add(intent.getIntExtra("networkstate", 0));
        }
    };

    @Subscribe
    public void onEvent(NetworkChangeEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        // The screen is off: the link check that follows a change does not reconnect.
        AppStateTracker.getInstance().setBackground(true);
        EventBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(app).registerReceiver(local, new IntentFilter("com.netease.cc.network.state.change"));
        // Registered as the SDK start registers it: the first connected broadcast is its own.
        receiver = new PhoneNetworkReceiver();
        receiver.skipFirstConnect = true;
        IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        app.registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        app.unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
        AppStateTracker.getInstance().setBackground(false);
    }

    private void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    private Integer nextState() throws InterruptedException {
        for (int i = 0; i < 300 && states.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return states.poll();
    }

    @Test
    public void lostSwitchedAndFirstConnectSkipped() throws Exception {
        network(null);
        assertEquals(Integer.valueOf(-2), nextState());
        assertEquals(-2, events.poll(5, TimeUnit.SECONDS).type);

        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        network(mobile);
        assertNull(nextState());

        int before = PhoneNetworkReceiver.unknownState;
        network(mobile);
        assertEquals(Integer.valueOf(ConnectivityManager.TYPE_MOBILE), nextState());
        NetworkChangeEvent switched = events.poll(5, TimeUnit.SECONDS);
        assertEquals(1, switched.type);
        assertEquals(ConnectivityManager.TYPE_MOBILE, switched.curState);
        assertEquals(before, switched.preState);
        assertEquals(ConnectivityManager.TYPE_MOBILE, PhoneNetworkReceiver.unknownState);
    }
}
