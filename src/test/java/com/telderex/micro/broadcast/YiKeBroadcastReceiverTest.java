/*
 * Sends the open-log and close-log broadcasts to the SDK's receiver and checks that each one
 * switches the GConfig debug flag. MicroManager must be attached and initialised before the
 * receiver is registered.
 */
package com.telderex.micro.broadcast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.telderex.micro.base.GConfig;
import com.telderex.micro.core.MicroManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The MSA OAID native library is a host library: instrumenting MicroManager makes its load a no-op here.
@Config(instrumentedPackages = "com.telderex.micro.core")
@RunWith(RobolectricTestRunner.class)
public class YiKeBroadcastReceiverTest {

    @Test
    public void openAndCloseLogBroadcastsSwitchDebugLogging() {
        Application app = RuntimeEnvironment.getApplication();
        MicroManager.attach(app);
        MicroManager.init(app);
        // Registered on the Application, so broadcasts sent through the same context reach it.
        YiKeBroadcastReceiver.registerReceiver(app);

        app.sendBroadcast(new Intent("yike.intent.action.open.log"));
        // Broadcasts are delivered on the main looper, so it must be idled before the flag is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GConfig.isDebug());

        app.sendBroadcast(new Intent("yike.intent.action.close.log"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GConfig.isDebug());
        // Unregistering keeps this receiver from seeing broadcasts in later tests.
        YiKeBroadcastReceiver.unregisterReceiver(app);
    }
}
