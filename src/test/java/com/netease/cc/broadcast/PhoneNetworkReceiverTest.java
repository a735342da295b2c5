/*
 * Starts the SDK under Robolectric with the TcpHost and MmkvStore shadows, and waits until a
 * PhoneStateReceiver is registered. Each network() call sets the shadowed active network and sends
 * the connectivity broadcast. Results come back on two channels: a local receiver queues the
 * "networkstate" extra, and an EventBus subscriber queues each NetworkChangeEvent. nextState pumps
 * the main looper until a state is queued or the wait runs out. The test then goes through a lost
 * network, a first mobile connection and a repeated mobile connection.
 */
package com.netease.cc.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.cc.common.tcp.TcpHost;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.MmkvStore;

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

/**
 * The SDK's start-up registers the phone receivers; connectivity changes reach the live layer as
 * the local broadcast and the EventBus event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.netease.cc.common.tcp", "com.tencent.mmkv"},
        shadows = {TcpHost.class, MmkvStore.class})
public class PhoneNetworkReceiverTest {
    private Application app;
    // Receivers and subscribers add to these queues. The test thread reads them, and blocking
    // queues let events.poll wait up to 5 s.
    private final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
    private final BlockingQueue<NetworkChangeEvent> events = new LinkedBlockingQueue<>();
    private final BroadcastReceiver local = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra is queued as 0.
            states.add(intent.getIntExtra("networkstate", 0));
        }
    };

    @Subscribe
    public void onEvent(NetworkChangeEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The screen is off: the link checks of the start-up and of a change do not reconnect.
        AppStateTracker.getInstance().setBackground(true);
        // EventBus needs at least one public @Subscribe method on the registered object, and
        // onEvent provides it.
        EventBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(app).registerReceiver(local, new IntentFilter("com.netease.cc.network.state.change"));
        // The SDK's start-up registers the receivers; the first connected broadcast is their own.
        CCRecordLiveSDKMgr.getInstance().init(app, new LiveSDKInitConfig(), json -> { });
        // The loop polls for up to 500 rounds of 10 ms, about 5 s, and does not fail by itself.
        // The test asserts the registration directly.
        for (int i = 0; i < 500 && !registered(TelephonyManager.ACTION_PHONE_STATE_CHANGED, PhoneStateReceiver.class); i++) {
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() {
        CCRecordLiveSDKMgr.getInstance().destroy();
        EventBus.getDefault().unregister(this);
        // Clears the background flag so that it does not carry over into later tests that use the
        // same tracker instance.
        AppStateTracker.getInstance().setBackground(false);
    }

    private boolean registered(String action, Class<?> type) {
        // Asks the shadow application which registered receivers match an intent with this action,
        // then checks whether any of them is an instance of the given class.
        return shadowOf(app).getReceiversForIntent(new Intent(action)).stream().anyMatch(type::isInstance);
    }

    private void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the work queued on the main looper, including the receivers for this broadcast,
        // before returning.
        ShadowLooper.idleMainLooper();
    }

    private Integer nextState() throws InterruptedException {
        // Waits up to 300 rounds of 10 ms, idling the main looper each round. It returns null when
        // nothing was queued, and the check for the first mobile connection relies on that.
        for (int i = 0; i < 300 && states.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return states.poll();
    }

    @Test
    public void sdkInitRegistersReceiversThatReportLostAndSwitchedNetworks() throws Exception {
        assertTrue(registered(TelephonyManager.ACTION_PHONE_STATE_CHANGED, PhoneStateReceiver.class));
        assertTrue(registered(ConnectivityManager.CONNECTIVITY_ACTION, PhoneNetworkReceiver.class));
        // A null active network counts as lost: -2 is expected both as the local extra and as the
        // event type.
        network(null);
        assertEquals(Integer.valueOf(-2), nextState());
        assertEquals(-2, events.poll(5, TimeUnit.SECONDS).type);

        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        network(mobile);
        // The test expects no local state for this first connected broadcast after the loss.
        // nextState therefore waits its full time before it returns null.
        assertNull(nextState());

        // The static value is read before the second mobile broadcast, because the switch event
        // must report it as preState.
        int before = PhoneNetworkReceiver.unknownState;
        network(mobile);
        assertEquals(Integer.valueOf(ConnectivityManager.TYPE_MOBILE), nextState());
        NetworkChangeEvent switched = events.poll(5, TimeUnit.SECONDS);
        // A switch event has type 1, where the loss had -2. Afterwards the static field holds the
        // new network type.
        assertEquals(1, switched.type);
        assertEquals(ConnectivityManager.TYPE_MOBILE, switched.curState);
        assertEquals(before, switched.preState);
        assertEquals(ConnectivityManager.TYPE_MOBILE, PhoneNetworkReceiver.unknownState);
    }
}
