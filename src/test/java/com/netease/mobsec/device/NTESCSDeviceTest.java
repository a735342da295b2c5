/*
 * Checks the device SDK's refusals. initV2 returns 1007 for an empty app key and 1008 when the
 * package check fails. getToken before a successful init reports 1003 through its callback.
 */
package com.netease.mobsec.device;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NTESCSDeviceTest {
    @Test
    public void initRefusesWithoutAnAppKeyOrAPassedPackageCheckAndNoTokenIsGivenBeforeInit() {
        Context context = RuntimeEnvironment.getApplication();
        NTESCSDevice device = NTESCSDevice.get();
        assertEquals(1007, device.initV2(context, ""));
        // the package check reads names this build does not hold, so it never passes
        assertEquals(1008, device.initV2(context, "app-key"));
        final int[] code = {0};
        // The code is read right after this call, so the callback has run before getToken returns.
        device.getToken(result -> code[0] = result.getCode());
        assertEquals(1003, code[0]);
    }
}
