/*
 * Starts GameClient with the engine shadows and checks that setup registers each listed plugin. It
 * also checks that the shadowed engine recorded NativeOnResume and that the data directory ends in
 * /files/neox. Finally it checks that getBuildInfo(BUILDINFO_RADIO) returns the radio version set
 * in Build.
 */
package com.netease.dtws0mobilecfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.netease.neox.EngineHost;
import com.netease.neox.NeoXClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.netease.neox"}, shadows = {EngineHost.NativeActivityShadow.class,
        EngineHost.NeoXClientShadow.class, EngineHost.PluginMediaShadow.class,
        EngineHost.PluginNGPushShadow.class, EngineHost.CCPlayerShadow.class})
public class GameClientTest {
    @Test
    public void startsAndRegistersPlugins() {
        // CALLS is static, so it is cleared first; otherwise calls made by activities of earlier
        // tests could satisfy the NativeOnResume check.
        EngineHost.CALLS.clear();
        GameClient a = Robolectric.buildActivity(GameClient.class).setup().get();
        for (String name : new String[]{"neoxview", "crashhunter", "media", "camcapture", "meltefen", "ngpush"}) {
            assertNotNull(name, a.getPlugin(name));
        }
        assertTrue(EngineHost.CALLS.contains("NativeOnResume"));
        assertTrue(a.getDataDirectory().endsWith("/files/neox"));
        // The radio version is set only after the activity is running, so the assertion shows that
        // getBuildInfo reads the value when asked rather than at start.
        ShadowBuild.setRadioVersion("radio-7");
        assertEquals("radio-7", a.getBuildInfo(NeoXClient.BUILDINFO_RADIO));
    }
}
