package com.draletro.impl.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
        run(estimator("uuid-1"), 1);
        assertNotNull(result);
        assertEquals("[area 2]", events.toString());
        assertEquals(0f, result.getLossRate(), 0f);
        assertEquals(200 * 1024, new File(context.getFilesDir(), "raw/video_source").length());
    }

    /** Run again while the speed-test service has no dial point: that is reported, not the old host measured. */
    @Test
    public void secondEstimateWithoutDialPointReportsIt() throws Exception {
        NetworkEstimator estimator = estimator("uuid-2");
        run(estimator, 1);
        assertNotNull(result);
        SpeedTestEstimator.speedUrlApi = server.baseUrl() + "/v1/speed/none";
        run(estimator, 2);
        assertEquals("[area 2, error 100]", events.toString());
    }

    @Test
    public void dialPointIsAskedForTheGameAndUser() throws Exception {
        run(estimator("uuid-3"), 1);
        String query = String.valueOf(server.query);
        assertTrue(query, query.contains("game_id=60") && query.contains("uuid=uuid-3"));
    }

    private NetworkEstimator estimator(String uuid) {
        NetworkEstimator estimator = new SpeedTestEstimator(RuntimeEnvironment.getApplication());
        estimator.init("key", uuid, "60");
        estimator.setNetworkEstimateListener(new NetworkEstimateListener() {
            @Override public void onAreaType(String areaType) { events.add("area " + areaType); }
            @Override public void onError(int code, String message) { events.add("error " + code); }
            @Override public void onProgress(int progress, int step) { }
            @Override public void onRTPing(int delayMs, int diffMs) { }
            @Override public void onRTSpeed(int speed) { }
            @Override public void onResult(NetworkEstimateResult r) { result = r; }
        });
        return estimator;
    }

    /** Starts the estimate and waits until a result and the given number of events are in. */
    private void run(NetworkEstimator estimator, int eventCount) throws Exception {
        estimator.start();
        for (int i = 0; i < 600 && (result == null || events.size() < eventCount); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
