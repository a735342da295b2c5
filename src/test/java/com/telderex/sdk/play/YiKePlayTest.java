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

import com.draletro.impl.dex.DexContext;
import com.draletro.impl.dex.DexLoader;
import com.draletro.impl.proxy.SDKProxy;
import com.draletro.impl.util.DexPaths;
import com.draletro.server.PluginServer;
import com.telderex.base.YiKeApp;
import com.telderex.micro.launch.GameDataSource;
import com.telderex.sdk.api.YiKe;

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

/**
 * The play API as the micro screens use it: YiKeImpl loads the cloud-play plugin, streams into the
 * render target and passes the queue and first-frame statuses on.
 */
@RunWith(RobolectricTestRunner.class)
public class YiKePlayTest {

    private PluginServer server;
    private Activity activity;
    private final AtomicInteger initCode = new AtomicInteger(Integer.MIN_VALUE);

    @Before
    public void setUp() throws Exception {
        server = new PluginServer();
        DexPaths.configUrl = server.baseUrl() + "/v1/config/groove/34/litesdkloader";
        SDKProxy.instance = null;
        DexContext.instance = null;
        DexLoader.classLoader = null;
        YiKeApp.setApp(RuntimeEnvironment.getApplication());
        YiKeApp.setContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private YiKe init() throws InterruptedException {
        YiKe yike = new YiKeImpl(activity);
        Bundle bundle = new Bundle();
        bundle.putString("accessKey", "ak-test");
        yike.init(activity, bundle, new GameDataSource(), (code, msg) -> initCode.set(code));
        for (int i = 0; i < 400 && initCode.get() == Integer.MIN_VALUE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return yike;
    }

    @Test
    public void initStartAndQueueStatusesReachTheListener() throws Exception {
        YiKe yike = init();
        assertEquals(0, initCode.get());

        List<String> statuses = new ArrayList<>();
        yike.setOnStatusListener((status, reportCode, isExit, extras) -> {
            if (status == 2587) {
                return; // the stream's stats, polled each second while it plays
            }
            String s = String.valueOf(status);
            if (status == 2008) {
                s += " rank=" + extras.get("rank") + " total=" + extras.get("total");
            }
            statuses.add(s);
        });
        FrameLayout target = new FrameLayout(activity);
        yike.setRenderTarget(target);
        yike.start("token-1", new Bundle());
        shadowOf(Looper.getMainLooper()).idle();

        // queue start, queue place, first frame (2056, queue end, is only reported to analytics)
        assertEquals("[2002, 2008 rank=1 total=1, 2040]", statuses.toString());
        assertTrue(target.getChildCount() > 0);
        yike.release();
    }

    @Test
    public void initWithoutNetworkReports101() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        init();
        assertEquals(101, initCode.get());
    }
}
