package com.telderex.micro.launch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.impl.dex.DexContext;
import com.draletro.impl.dex.DexLoader;
import com.draletro.impl.proxy.SDKProxy;
import com.draletro.impl.util.DexPaths;
import com.draletro.server.PluginServer;
import com.sun.net.httpserver.HttpServer;
import com.telderex.micro.R;
import com.telderex.micro.activities.InstallActivity;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.base.YiKeProxyManager;
import com.telderex.micro.core.MicroManager;
import com.telderex.sdk.YiKeManager;
import com.telderex.server.ConfigServer;
import com.telderex.micro.hotsdk.app.YiKePatchReflectApplicationTest;
import com.telderex.micro.window.GameWindowManager;
import com.tencent.tinker.lib.service.TinkerPatchService;
import com.tencent.tinker.lib.tinker.Tinker;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The cloud play screen as the game opens it: config, plugin, start, first frame. */
@Config(instrumentedPackages = "com.telderex.micro.core")
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private static ConfigServer config;
    private PluginServer plugin;
    // the game screen a test opened; Robolectric does not destroy it on finish() as a device does
    private static ActivityController<GameActivity> screen;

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
        // its onDestroy drops the account observer it added to the AppUserProfile singleton
        if (screen != null) {
            screen.pause().stop().destroy();
            screen = null;
        }
        config.close();
        plugin.close();
        // Tinker is installed once a process; the next test is a new process start
        ReflectionHelpers.setStaticField(Tinker.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Tinker.class, "sInstalled", false);
        // so is the small window's manager, which keeps the Application it was made with
        ReflectionHelpers.setStaticField(GameWindowManager.class, "sInstance", null);
        // and so is the cloud play session that a screen left running
        YiKeProxyManager.realYiKeRelease();
    }

    private static GameActivity openAsTheGameDoes() {
        // the game's Application, which UFProxyApplication hands over to
        Application app = (Application) RuntimeEnvironment.getApplication().getApplicationContext();
        MicroManager.attach(app);
        MicroManager.init(app);
        GConfig.setAppConfigUrl(config.url("micro_app_config"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MicroManager.startCloudGame(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(GameActivity.class, next).setup();
        return screen.get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startCloudGamePlaysToTheFirstFrame() throws Exception {
        config.put("micro_app_config", "app_config", new JSONObject().put("gameName", "dtws").put("orientation", "landscape"));
        GameActivity game = openAsTheGameDoes();
        waitFor(() -> game.mIsGameStarted);
        assertTrue(game.mIsGameStarted);
        assertTrue(((ViewGroup) game.findViewById(R.id.game_render_view)).getChildCount() > 0);
    }

    @Test
    public void withoutAppConfigTheScreenSaysSoAndQuits() throws Exception {
        GameActivity game = openAsTheGameDoes();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.yike_alert_init_network_unavailable),
                ((TextView) alert.findViewById(R.id.message)).getText().toString());
        alert.findViewById(R.id.second).performClick();
        assertFalse(game.mIsGameStarted);
        assertTrue(game.isFinishing());
    }

    private static View windowHolding(int id) {
        Application app = RuntimeEnvironment.getApplication();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void theSmallWindowGoesOnPlayingAndATapOnItReturnsToTheFullScreen() throws Exception {
        config.put("micro_app_config", "app_config", new JSONObject().put("gameName", "dtws").put("orientation", "landscape"));
        GameActivity game = openAsTheGameDoes();
        waitFor(() -> game.mIsGameStarted);
        ShadowSettings.setCanDrawOverlays(true);
        View fab = windowHolding(R.id.water);
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.small_window_click).performClick();
        assertTrue(game.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        View window = windowHolding(R.id.mask_view);
        assertTrue(((ViewGroup) window.findViewById(R.id.game_render_view)).getChildCount() > 0);
        window.findViewById(R.id.mask_view).performClick();
        Intent back = shadowOf((Application) RuntimeEnvironment.getApplication().getApplicationContext()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("launchFromSWindow", false));
        assertNull(windowHolding(R.id.mask_view));
    }

    // the overlay settings screen answers RESULT_CANCELED without data, also when the permission was granted there
    @Test
    public void theSmallWindowOpensOnceTheOverlayPermissionIsGrantedInTheSettings() throws Exception {
        config.put("micro_app_config", "app_config", new JSONObject().put("gameName", "dtws").put("orientation", "landscape"));
        GameActivity game = openAsTheGameDoes();
        waitFor(() -> game.mIsGameStarted);
        ShadowSettings.setCanDrawOverlays(false);
        View fab = windowHolding(R.id.water);
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.small_window_click).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.second).performClick();
        Intent settings = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(game).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(game.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNotNull(windowHolding(R.id.mask_view));
    }

    // the game's Application chain holds the micro SDK's Tinker shell, which installs Tinker
    @Test
    public void aPatchPickedOnTheScreenGoesThroughTinkerAndItsResultReachesTheListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameActivity game = openAsTheGameDoes();
        List<String> heard = new ArrayList<>();
        MicroManager.setMicroHotUpdateListener(new YiKePatchReflectApplicationTest.Recorder(heard));
        try {
            File patch = new File(game.getCacheDir(), "patch_signed.apk");
            Files.write(patch.toPath(), "not a signed patch".getBytes(StandardCharsets.UTF_8));
            game.onActivityResult(11000001, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(patch)));
            shadowOf(app).getNextStartedService(); // Tinker's foreground keeper, started before the patch service
            Intent patchService = shadowOf(app).getNextStartedService();
            assertEquals(TinkerPatchService.class.getName(), patchService.getComponent().getClassName());
            assertEquals(patch.getPath(), TinkerPatchService.getPatchPathExtra(patchService));

            // the patch process applies it
            TinkerPatchService service = Robolectric.buildService(TinkerPatchService.class, patchService).create().get();
            ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, patchService));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[start 1, failed 1 patch apply fail]", heard.toString());
        } finally {
            MicroManager.setMicroHotUpdateListener(null);
        }
    }

    @Test
    public void aForcedUpgradeDownloadsTheNewApkInsteadOfPlayingAndOpensTheInstaller() throws Exception {
        byte[] apk = "the game's version 2".getBytes(StandardCharsets.UTF_8);
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/dtws_2.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        files.start();
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(apk)) {
                md5.append(String.format("%02x", b));
            }
            config.put("micro_app_config", "app_config", new JSONObject().put("gameName", "dtws").put("orientation", "landscape")
                    .put("upgrade", new JSONObject().put("mPkgVersion", 2)
                            .put("mPkgDownloadURL", "http://127.0.0.1:" + files.getAddress().getPort() + "/dtws_2.apk")
                            .put("mPkgMd5", md5.toString()).put("isForceUp", true)));
            GameActivity game = openAsTheGameDoes();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog upgrade = ShadowDialog.getLatestDialog();
            assertNotNull(upgrade.findViewById(R.id.circle_progress));
            assertFalse(game.mIsGameStarted);

            TextView button = upgrade.findViewById(R.id.first);
            button.performClick();
            waitFor(() -> game.getString(R.string.yike_dialog_btn_force_install).contentEquals(button.getText()));
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent install = shadowOf(game).getNextStartedActivity();
            assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());
            assertArrayEquals(apk, Files.readAllBytes(new File(install.getStringExtra("apkPath")).toPath()));
        } finally {
            files.stop(0);
        }
    }
}
