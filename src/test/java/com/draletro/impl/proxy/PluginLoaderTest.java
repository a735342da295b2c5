/*
 * Robolectric tests of the plugin loader behind APIFactory.createILightPlay, run against a local
 * PluginServer. A good init ends with code 0, the native libraries on disk and LightPlayCore
 * loaded. A wrong MD5 ends with code 111 and a failed config request with 101. Play calls and
 * listeners cross between SDKProxy and the plugin. GamePadServiceImpl forwards to the plugin's
 * gamepad. setUp clears the static proxy, dex context and class loader, so each test loads the
 * plugin from scratch.
 */
package com.draletro.impl.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.draletro.core.api.LightPlayCore;
import com.draletro.impl.dex.DexContext;
import com.draletro.impl.dex.DexLoader;
import com.draletro.impl.util.DexPaths;
import com.draletro.play.gamepad.GamePadServiceImpl;
import com.draletro.play.gamepad.ProvideVirtualControlEntity;
import com.draletro.play.sdk.APIFactory;
import com.draletro.play.sdk.ILightPlay;
import com.draletro.play.sdk.LightPlayView;
import com.draletro.play.sdk.OnPlayPreparedListener;
import com.draletro.server.PluginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {

    private PluginServer server;
    private Application app;
    /**
     * Integer.MIN_VALUE means the init callback has not fired yet; init polls until the value
     * changes.
     */
    private final AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);

    @Before
    public void setUp() throws Exception {
        server = new PluginServer();
        // Points the loader's config request at this test's local server.
        DexPaths.configUrl = server.baseUrl() + "/v1/config/groove/34/litesdkloader";
        app = RuntimeEnvironment.getApplication();
        // Without clearing these statics, a later test would reuse the plugin an earlier one
        // loaded and skip the download path.
        SDKProxy.instance = null;
        DexContext.instance = null;
        DexLoader.classLoader = null;
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private ILightPlay init() throws InterruptedException {
        ILightPlay lp = APIFactory.createILightPlay();
        Bundle bundle = new Bundle();
        bundle.putString("accessKey", "ak-test");
        bundle.putString("appUserId", "user-1");
        lp.initSDK(app, bundle, (code, msg) -> result.set(code));
        // Waits up to 400 rounds of 25 ms, about 10 s, draining the main looper each round; it
        // returns even if the callback never fired, so the asserts then see MIN_VALUE.
        for (int i = 0; i < 400 && result.get() == Integer.MIN_VALUE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return lp;
    }

    @Test
    public void initDownloadsVerifiesAndLoadsThePlugin() throws Exception {
        ILightPlay lp = init();
        assertEquals(0, result.get());
        String libDir = DexPaths.getLibDir(app);
        // A successful init leaves both libraries as files in the lib dir.
        assertTrue(new File(libDir, "liblightplay-coree.so").isFile());
        assertTrue(new File(libDir, "libxrtc_router.so").isFile());
        assertTrue(((SDKProxy) lp).sdkInstance instanceof LightPlayCore);
        // The bundle given to initSDK reaches the plugin's initParams with its accessKey.
        assertEquals("ak-test", ((LightPlayCore) ((SDKProxy) lp).sdkInstance).initParams.getString("accessKey"));
    }

    @Test
    public void wrongMd5EndsInTheErrorCallback() throws Exception {
        // A wrong announced MD5 makes the check fail, so init reports 111 and sdkInstance stays
        // null.
        server.announcedMd5 = "0123456789abcdef0123456789abcdef";
        ILightPlay lp = init();
        assertEquals(111, result.get());
        assertEquals(null, ((SDKProxy) lp).sdkInstance);
    }

    @Test
    public void failedConfigRequestEndsInTheErrorCallback() throws Exception {
        // Closing the server before init makes the config request fail, giving code 101.
        server.close();
        init();
        assertEquals(101, result.get());
    }

    @Test
    public void playCallsReachThePluginAndItsListenersComeBack() throws Exception {
        ILightPlay lp = init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LightPlayView view = new LightPlayView(activity);
        List<String> events = new ArrayList<>();
        lp.setRenderTarget(view, activity);
        lp.setOnStatusListener((code, p0, p1, p2, p3) -> events.add("status " + code));
        lp.setOnStatusExListener((code, p0, p1) -> events.add("ex " + code + " " + p1));
        // startPlay is called from onPrepared, so the recorded events run from preparing through
        // starting.
        lp.setOnPreparedListener(new OnPlayPreparedListener() {
            @Override
            public void onPrepared() {
                lp.startPlay(view, activity);
            }
        });
        lp.prepareForParams("token-1", new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        // The two listeners must see these four events in exactly this order, and the plugin must
        // have added two child views to the render target.
        assertEquals("[status 2002, ex 2008 {\"rank\":1,\"total\":1,\"ewtime\":0}, status 2056, status 2040]", events.toString());
        assertEquals(2, view.getChildCount());

        lp.enableNativeIME(true);
        lp.setMouseRelativeMode(true);
        lp.sendInputCoverData("abc");
        lp.sendPasteData("xyz");
        List<String> vpad = new ArrayList<>();
        // After the looper drains, the callback is expected once, with code 0 and message 2:1, for
        // a request of 2.
        lp.allocateControlVPad((code, msg) -> vpad.add(code + " " + msg), 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lp.isNativeIME());
        assertTrue(lp.isMouseRelativeMode());
        // The plugin core records input-cover and paste text in call order.
        assertEquals("[input:abc, paste:xyz]", ((LightPlayCore) ((SDKProxy) lp).sdkInstance).input.toString());
        assertEquals("[0 2:1]", vpad.toString());
    }

    @Test
    public void gamePadServiceForwardsToThePluginGamePad() throws Exception {
        init();
        GamePadServiceImpl gamePad = new GamePadServiceImpl();
        assertTrue(gamePad.isLoadSuccess());
        List<ProvideVirtualControlEntity> modes = gamePad.getSupportMode();
        // The plugin offers two modes; choosing the second, named keyboard, must give mode 1.
        assertEquals(2, modes.size());
        assertEquals("keyboard", modes.get(1).getName());
        gamePad.setVirtualControlType(modes.get(1));
        assertEquals(1, gamePad.getCurrentVirtualType().getMode());
        AtomicInteger closed = new AtomicInteger();
        // Hiding the gamepad must call the close callback given to loadControllerInfoAndDisplay
        // exactly once.
        gamePad.loadControllerInfoAndDisplay(closed::incrementAndGet);
        gamePad.hideGamePad();
        assertEquals(1, closed.get());
    }
}
