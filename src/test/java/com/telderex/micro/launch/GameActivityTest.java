package com.telderex.micro.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.draletro.impl.dex.DexContext;
import com.draletro.impl.dex.DexLoader;
import com.draletro.impl.proxy.SDKProxy;
import com.draletro.impl.util.DexPaths;
import com.draletro.server.PluginServer;
import com.telderex.micro.R;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.core.MicroManager;
import com.telderex.sdk.YiKeManager;
import com.telderex.server.ConfigServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The cloud play screen as the game opens it: config, plugin, start, first frame. */
@Config(instrumentedPackages = "com.telderex.micro.core")
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private ConfigServer config;
    private PluginServer plugin;

    // as on a device, the screen's context knows its display (GameFragment sizes the loading bar by it)
    @BeforeClass
    public static void activityContexts() {
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    @AfterClass
    public static void plainContexts() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Before
    public void setUp() throws Exception {
        config = new ConfigServer();
        plugin = new PluginServer();
        DexPaths.configUrl = plugin.baseUrl() + "/v1/config/groove/34/litesdkloader";
        SDKProxy.instance = null;
        DexContext.instance = null;
        DexLoader.classLoader = null;
        // a messenger an earlier test made inside a cloud instance (bridge bound) is not this host's
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(YiKeManager.class, "sImplInstance"), "messenger", null);
    }

    @After
    public void tearDown() throws Exception {
        config.close();
        plugin.close();
    }

    @Test
    public void startCloudGamePlaysToTheFirstFrame() throws Exception {
        // the game's Application, which UFProxyApplication hands over to
        Application app = (Application) RuntimeEnvironment.getApplication().getApplicationContext();
        MicroManager.attach(app);
        MicroManager.init(app);
        config.put("micro_app_config", "app_config", new JSONObject().put("gameName", "dtws").put("orientation", "landscape"));
        GConfig.setAppConfigUrl(config.url("micro_app_config"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MicroManager.startCloudGame(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        for (int i = 0; i < 400 && !game.mIsGameStarted; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(game.mIsGameStarted);
        assertTrue(((ViewGroup) game.findViewById(R.id.game_render_view)).getChildCount() > 0);
    }
}
