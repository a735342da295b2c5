package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.netease.mpay.config.model.Device;
import com.netease.mpay.server.MpayScanApiStandIn;
import com.netease.mpay.server.MpayServerStandIn;
import com.netease.mpay.storage.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * After a scanned code's authorisation the device's info goes to the server again once its
 * stored server time is older than the game config's cache seconds (the stand-in's: a day).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRefreshTest extends MpayStandInCase {
    private static final String REFRESH = "POST /games/g1/devices/d1";

    private void authorise() throws Exception {
        new MpayApi(game, "g1", "login").handleScannedCode(MpayScanApiStandIn.showLoginCode("Game One"), null, null, null);
        MpayLoginActivity flow = Robolectric.buildActivity(MpayLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Intent pageIntent = nextStarted(flow);
        MpayLoginActivity page = Robolectric.buildActivity(MpayLoginActivity.class, pageIntent).setup().get();
        click(page.findViewById(R.id.netease_mpay__login));
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            idle();
        }
    }

    private long storedTimestamp() {
        return new AccountStore(game, "g1").getLoginStore().getDeviceInfo().timestamp;
    }

    @Test
    public void aScanAuthorisationSendsTheDeviceUntilItHoldsTheServersTime() throws Exception {
        initAndSync(game);
        storeDevice(true);
        saveAccount("u1", "someone@example.com", "t1", 1);
        MpayScanApiStandIn.addUser("u1", "someone@example.com", 1, "t1");
        long before = System.currentTimeMillis() / 1000;

        authorise();
        for (int i = 0; i < 500 && storedTimestamp() == 0; i++) {
            idle();
        }
        assertTrue(MpayServerStandIn.requests().contains(REFRESH));
        assertTrue(storedTimestamp() >= before && storedTimestamp() <= System.currentTimeMillis() / 1000);

        // the stored server time is now younger than the cache seconds: the next one sends nothing
        authorise();
        for (int i = 0; i < 50; i++) {
            idle();
        }
        assertEquals(1, Collections.frequency(MpayServerStandIn.requests(), REFRESH));
    }

    @Test
    public void aScanAuthorisationSendsADeviceWhoseServerTimeIsOlderThanTheCache() throws Exception {
        initAndSync(game);
        storeDevice(true);
        AccountStore store = new AccountStore(game, "g1");
        Device device = store.getLoginStore().getDeviceInfo();
        long twoDaysAgo = System.currentTimeMillis() / 1000 - 2 * 86400;
        device.timestamp = twoDaysAgo;
        store.getLoginStore().saveDeviceInfo(device);
        saveAccount("u1", "someone@example.com", "t1", 1);
        MpayScanApiStandIn.addUser("u1", "someone@example.com", 1, "t1");

        authorise();
        for (int i = 0; i < 500 && storedTimestamp() == twoDaysAgo; i++) {
            idle();
        }
        assertTrue(MpayServerStandIn.requests().contains(REFRESH));
    }
}
