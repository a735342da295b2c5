package com.netease.ntunisdk.application;

import com.netease.ntunisdk.aas.LifecycleTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

// The micro SDK loads host native libraries: instrumenting MicroManager makes those loads no-ops.
@RunWith(RobolectricTestRunner.class)
@Config(application = NtSdkApplication.class, instrumentedPackages = "com.telderex.micro.core")
public class NtSdkApplicationTest {
    @Test
    public void theGamesApplicationStartsTheChannelHooks() {
        // ApplicationChannelAAS, reached through ApplicationHandler, hands the Application to the
        // anti-addiction module.
        assertTrue(LifecycleTracker.isRegistered());
    }
}
