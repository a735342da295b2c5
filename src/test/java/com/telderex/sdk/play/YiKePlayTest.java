/*
 * Drives YiKeImpl against a local PluginServer the way the micro screens do. init loads the plugin
 * from the server's config URL, start streams into a FrameLayout, and the tests watch statuses,
 * calls that reach the plugin's LightPlayCore, and messages. setUp points DexPaths at the server
 * and clears the static SDKProxy, DexContext and DexLoader state, so each test loads the plugin
 * afresh. tearDown closes the server and drops the messenger held by YiKeManager's static
 * instance. Each test runs init before it starts, plays or sends messages.
 */
package com.telderex.sdk.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cloudgame.lpmessage.LPMessageSDK;
import com.draletro.core.api.LightPlayCore;
import com.draletro.impl.dex.DexContext;
import com.draletro.impl.dex.DexLoader;
import com.draletro.impl.proxy.SDKProxy;
import com.draletro.impl.util.DexPaths;
import com.draletro.play.sdk.PlayQualityLevel;
import com.draletro.server.PluginServer;
import com.telderex.base.YiKeApp;
import com.telderex.micro.launch.GameDataSource;
import com.telderex.play.listener.YiKeMessageListener;
import com.telderex.sdk.YiKeManager;
import com.telderex.sdk.YiKeMessenger;
import com.telderex.sdk.api.YiKe;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The play API as the micro screens use it: YiKeImpl loads the cloud-play plugin, streams into the
 * render target and passes the queue and first-frame statuses on.
 */
@RunWith(RobolectricTestRunner.class)
public class YiKePlayTest {

    private PluginServer server;
    private Activity activity;
    /**
     * Integer.MIN_VALUE marks that the init callback has not run yet; init polls until the value
     * changes.
     */
    private final AtomicInteger initCode = new AtomicInteger(Integer.MIN_VALUE);

    @Before
    public void setUp() throws Exception {
        server = new PluginServer();
        // The loader fetches its config from this path on the local plugin server.
        DexPaths.configUrl = server.baseUrl() + "/v1/config/groove/34/litesdkloader";
        // These fields are static, so without resetting them a plugin loaded by an earlier test
        // would be reused.
        SDKProxy.instance = null;
        DexContext.instance = null;
        DexLoader.classLoader = null;
        YiKeApp.setApp(RuntimeEnvironment.getApplication());
        YiKeApp.setContext(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so it can host views and
        // dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        // the messenger a test made is this host's (not a cloud instance's) and goes with it
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(YiKeManager.class, "sImplInstance"), "messenger", null);
    }

    private YiKe init() throws InterruptedException {
        YiKe yike = new YiKeImpl(activity);
        Bundle bundle = new Bundle();
        bundle.putString("accessKey", "ak-test");
        yike.init(activity, bundle, new GameDataSource(), (code, msg) -> initCode.set(code));
        // Polls at most 400 times with 25 ms sleeps, about 10 seconds, idling the main looper each
        // time so that callbacks posted there run. The loop stops once a code is stored; if none
        // arrives, initCode stays MIN_VALUE and the caller's assertion fails.
        for (int i = 0; i < 400 && initCode.get() == Integer.MIN_VALUE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return yike;
    }

    @Test
    public void initStartAndQueueStatusesReachTheListener() throws Exception {
        YiKe yike = init();
        // 0 is the success code; the no-network case below expects 101.
        assertEquals(0, initCode.get());

        List<String> statuses = new ArrayList<>();
        yike.setOnStatusListener((status, reportCode, isExit, extras) -> {
            if (status == 2587) {
                return; // the stream's stats, polled each second while it plays
            }
            String s = String.valueOf(status);
            if (status == 2008) {
                // Status 2008 carries the queue place in its extras; with a single player it reads
                // rank=1 total=1.
                s += " rank=" + extras.get("rank") + " total=" + extras.get("total");
            }
            statuses.add(s);
        });
        FrameLayout target = new FrameLayout(activity);
        yike.setRenderTarget(target);
        yike.start("token-1", new Bundle());
        // Idling runs the status callbacks that start posted to the main looper before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // queue start, queue place, first frame (2056, queue end, is only reported to analytics)
        assertEquals("[2002, 2008 rank=1 total=1, 2040]", statuses.toString());
        // The plugin's view has been added to the render target.
        assertTrue(target.getChildCount() > 0);
        yike.release();
    }

    /**
     * Returns a YiKe that is already streaming, with nativeIme set in the start bundle.
     */
    private YiKe playing() throws Exception {
        YiKe yike = init();
        Bundle start = new Bundle();
        start.putBoolean("nativeIme", true);
        yike.setRenderTarget(new FrameLayout(activity));
        yike.start("token-1", start);
        shadowOf(Looper.getMainLooper()).idle();
        return yike;
    }

    @Test
    public void theGamesSettingsRestartCaptureAndMuteReachThePlugin() throws Exception {
        YiKe yike = playing();
        LightPlayCore core = (LightPlayCore) SDKProxy.instance.sdkInstance;
        // start applies these flags and gameType 2 to the plugin's core from the game's settings.
        assertTrue(core.fullScreen && core.sdkInputUi && core.autoRequestPermission);
        assertEquals(2, core.gameType);

        // the game plays at 540 lines
        SDKProxy.instance.setQuality(PlayQualityLevel.P540);
        List<String> frames = new ArrayList<>();
        // At P540 the capture is expected to be 960x540, a 16:9 frame 540 lines high.
        yike.captureFrame((code, bitmap) -> frames.add(code + " " + bitmap.getWidth() + "x" + bitmap.getHeight()));
        yike.restartGame();
        yike.setAudioMute(true);
        // Capture, restart and mute are delivered through the main looper, so it is idled before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("0 960x540"), frames);
        assertEquals(1, core.restarts);
        assertTrue(core.muted);
        yike.release();
    }

    @Test
    public void messagesGoBetweenThePhoneAndTheGameInTheCloudWhileItPlays() throws Exception {
        YiKe yike = init();
        // Clears any messenger an earlier test left in YiKeManager, so the messenger used below
        // belongs to this test.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(YiKeManager.class, "sImplInstance"), "messenger", null);
        YiKeMessenger messenger = YiKeManager.getYiKeMessenger();
        List<String> results = new ArrayList<>();
        messenger.init(activity, new YiKeMessageListener(activity));
        // Before start there is no running game, so the callback reports false together with the
        // reason text.
        messenger.sendMessage("before", (sent, text) -> results.add(sent + " " + text));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("false the cloud game is not running"), results);

        yike.setRenderTarget(new FrameLayout(activity));
        yike.start("token-1", new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        // While streaming, sendMessage returns a message id, and the callback reports true with
        // that same id.
        String mid = messenger.sendMessage("hello", (sent, text) -> results.add(sent + " " + text));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true " + mid, results.get(1));

        // the game asks the phone to take one of its files
        File saved = new File(activity.getFilesDir(), "save.dat");
        Files.write(saved.toPath(), new byte[]{1, 2, 3});
        // This is the message channel the plugin created; receive feeds it a message as if it came
        // from the cloud game.
        LPMessageSDK channel = (LPMessageSDK) DexContext.getInstance().getMessageSdk(activity, null);
        // A synchronization_file request that names the saved file; its path must end up in the
        // core's file list.
        channel.receive("{\"operationType\":\"synchronization_file\",\"operationData\":{\"file_paths\":[\"" + saved.getPath() + "\"]}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(saved.getPath()), ((LightPlayCore) SDKProxy.instance.sdkInstance).files);
        messenger.release();
        yike.release();
    }

    @Test
    public void initWithoutNetworkReports101() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, init must report code 101.
        shadowOf(cm).setActiveNetworkInfo(null);
        init();
        assertEquals(101, initCode.get());
    }
}
