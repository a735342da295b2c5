package com.netease.dtws0mobilecfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;

import com.netease.neox.EngineHost;
import com.netease.unisdk.dctool.unisdkdctool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.netease.neox"}, shadows = {EngineHost.NativeActivityShadow.class,
        EngineHost.NeoXClientShadow.class, EngineHost.PluginMediaShadow.class,
        EngineHost.PluginNGPushShadow.class, EngineHost.CCPlayerShadow.class})
public class NativeHelpersTest {
    @Test
    public void dctoolTakesTheEnginesConfig() {
        GameClient game = Robolectric.buildActivity(GameClient.class).setup().get();
        game.startDctool("{\"ProductName\":\"dtws\",\"ServerPort\":4000,\"ChannelSDKSignIn\":1,\"zone\":7}");
        Map<String, String> doc = unisdkdctool.document();
        assertEquals("dtws", doc.get("Product"));
        assertEquals("4000", doc.get("ServerPort"));
        assertEquals("true", doc.get("ChannelSDKSignIn"));
        assertEquals("7", doc.get("zone"));
        game.startDctool("{\"ProductName\":\"other\"}");
        assertEquals(null, unisdkdctool.document().get("ServerPort"));
    }

    @Test
    public void updatedEngineLibraryHooksThePackageManager() {
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "neox_lib_new").mkdirs();
        Robolectric.buildActivity(GameClient.class).setup().get();
        Object pm = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.app.ActivityThread"), "sPackageManager");
        assertTrue(Proxy.isProxyClass(pm.getClass()));
    }

    /** The package manager's activity lookup: null for a component it does not know. */
    public interface ActivityLookup {
        ActivityInfo getActivityInfo(ComponentName component, long flags, int userId);
    }

    @Test
    public void hookedPackageManagerPassesOnAnUnknownActivity() {
        ActivityLookup pm = (component, flags, userId) -> null;
        ActivityLookup hooked = (ActivityLookup) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ActivityLookup.class}, new FakePackageManagerForNative(RuntimeEnvironment.getApplication(), pm));
        assertNull(hooked.getActivityInfo(new ComponentName("com.netease.dtws", "NoSuchActivity"), 0, 0));
    }
}
