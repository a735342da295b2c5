/*
 * Checks two per-game stores. DeviceInfoStore returns null before any save, gives back every
 * Device field through a fresh instance after one, and still returns null for another game id.
 * CountryZoneStore gives back the current zone of an AccountConfigMap.
 */
package com.netease.mpay.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.netease.mpay.config.model.AccountConfigMap;
import com.netease.mpay.config.model.PairListConfig;
import com.netease.mpay.config.model.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceComesBackFromItsEncryptedStore() {
        DeviceInfoStore store = new DeviceInfoStore(context, "game-1");
        assertNull(store.getDeviceInfo());

        Device device = new Device(context, "game-1");
        device.deviceId = "dev-1";
        device.token = "tok";
        // The secret is compared by content after reloading, so the byte array must come back byte
        // for byte.
        device.secret = new byte[]{1, 2, 3};
        device.timestamp = 42L;
        store.saveDeviceInfo(device);

        Device loaded = new DeviceInfoStore(context, "game-1").getDeviceInfo();
        assertEquals("dev-1", loaded.deviceId);
        assertEquals("tok", loaded.token);
        assertArrayEquals(new byte[]{1, 2, 3}, loaded.secret);
        assertEquals(42L, loaded.timestamp);
        // The reloaded device, with its timestamp of 42, must not report that it needs a refresh
        // for this context.
        assertFalse(loaded.needsRefresh(context));
        // game-2 shares the same context but must not see game-1's saved device.
        assertNull(new DeviceInfoStore(context, "game-2").getDeviceInfo());
    }

    @Test
    public void countryZoneIsReadBackFromTheFileItWasSavedTo() {
        AccountConfigMap zones = new AccountConfigMap();
        PairListConfig zone = new PairListConfig();
        zone.title = "+86";
        // Only the current zone is set, and its title is the single value checked after reloading.
        zones.setCurrent(zone);
        new CountryZoneStore(context, "game-1").saveCountryZone(zones);

        AccountConfigMap loaded = new CountryZoneStore(context, "game-1").getCountryZone();
        assertEquals("+86", loaded.getCurrent().title);
    }
}
