package com.netease.ntunisdk.application;

import com.netease.ntunisdk.aas.LifecycleTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

// Started as the game starts: the manifest's UFProxyApplication hands over to NtSdkApplication.
@RunWith(RobolectricTestRunner.class)
public class NtSdkApplicationTest {
    @Test
    public void theGamesApplicationStartsTheChannelHooks() {
        // ApplicationChannelAAS, reached through ApplicationHandler, hands the Application to the
        // anti-addiction module.
        assertTrue(LifecycleTracker.isRegistered());
    }
}
