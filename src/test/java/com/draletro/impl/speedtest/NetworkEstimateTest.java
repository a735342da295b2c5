package com.draletro.impl.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.draletro.estimate.NetworkEstimator;
import com.draletro.estimate.network.NetworkEstimateListener;
import com.draletro.estimate.network.NetworkEstimateResult;
import com.draletro.server.SpeedServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The network estimate: dial point from the speed-test service, ping, then a timed download. */
@RunWith(RobolectricTestRunner.class)
public class NetworkEstimateTest {
    private SpeedServer server;
    private final List<String> events = new ArrayList<>();
    private NetworkEstimateResult result;

    @Before
    public void setUp() throws Exception {
        server = new SpeedServer(2, 200 * 1024);
        SpeedTestEstimator.speedUrlApi = server.baseUrl() + "/v1/speed/getspeedurl";
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void estimatePingsAndDownloadsFromTheDialPoint() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NetworkEstimator estimator = new SpeedTestEstimator(context);
        estimator.init("key", "uuid-1", "60");
        estimator.setNetworkEstimateListener(new NetworkEstimateListener() {
            @Override public void onAreaType(String areaType) { events.add("area " + areaType); }
            @Override public void onError(int code, String message) { events.add("error " + code); }
            @Override public void onProgress(int progress, int step) { }
            @Override public void onRTPing(int delayMs, int diffMs) { }
            @Override public void onRTSpeed(int speed) { }
            @Override public void onResult(NetworkEstimateResult r) { result = r; }
        });
        estimator.start();
        for (int i = 0; i < 600 && result == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result);
        assertEquals("[area 2]", events.toString());
        assertEquals(0f, result.getLossRate(), 0f);
        assertEquals(200 * 1024, new File(context.getFilesDir(), "raw/video_source").length());
    }

    /** Run again while the speed-test service has no dial point: that is reported, not the old host measured. */
    @Test
    public void secondEstimateWithoutDialPointReportsIt() throws Exception {
        NetworkEstimator estimator = new SpeedTestEstimator(RuntimeEnvironment.getApplication());
        estimator.init("key", "uuid-2", "60");
        estimator.setNetworkEstimateListener(new NetworkEstimateListener() {
            @Override public void onAreaType(String areaType) { events.add("area " + areaType); }
            @Override public void onError(int code, String message) { events.add("error " + code); }
            @Override public void onProgress(int progress, int step) { }
            @Override public void onRTPing(int delayMs, int diffMs) { }
            @Override public void onRTSpeed(int speed) { }
            @Override public void onResult(NetworkEstimateResult r) { result = r; events.add("result"); }
        });
        estimator.start();
        for (int i = 0; i < 600 && result == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SpeedTestEstimator.speedUrlApi = server.baseUrl() + "/v1/speed/none";
        estimator.start();
        for (int i = 0; i < 600 && events.size() < 3; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[area 2, result, error 100]", events.toString());
    }
}
