/*
 * Tests that sensor readings and screen orientation reach the cloud instance's ws server. setUp
 * starts a CloudPlayService, sets the session ids, connects WebSocketManager to its /ws URL and
 * waits for the connection; tearDown disconnects, then stops the service. received() parses each
 * message the service got and keeps those of one type. The sensor test starts an accelerometer
 * stream, feeds readings and checks that a stop ends it. The orientation tests build an
 * HmScreenMonitor with a list of time-outs and an observer that hands server messages to it. A
 * confirmed orientation is sent once, and an unconfirmed one is sent once per time-out.
 */
package com.privilin.hmcp.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.business.display.HmScreenMonitor;
import com.privilin.hmcp.business.display.HmScreenMonitorConfig;
import com.privilin.hmcp.business.sensor.HmSensorManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.listeners.WebSocketObserver;
import com.privilin.hmcp.standin.CloudPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Sensor readings and screen orientation go to the instance's ws server.
 */
@RunWith(RobolectricTestRunner.class)
public class InstanceInputTest {

    private CloudPlayService service;
    private WebSocketManager webSocketManager;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A new service per test means received() holds only this test's messages.
        service = new CloudPlayService();
        // the play session's ids, which every message to the instance carries
        CountlyUtil.mCloudID = "cloud-1";
        CountlyUtil.mAccessKey = "key-1";
        webSocketManager = new WebSocketManager(app);
        webSocketManager.connect2InstanceWsServer(service.wsUrl("/ws"), null);
        waitFor(() -> webSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER));
    }

    @After
    public void tearDown() throws Exception {
        webSocketManager.disconnect2InstanceWsServer();
        service.stop();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // the simulated clock moves with real time, so the monitor's timers run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Polls for up to ten seconds, then asserts, so a time-out fails the test instead of
        // passing silently.
        assertTrue(condition.getAsBoolean());
    }

    private List<JSONObject> received(String type) {
        return service.received().stream().map(JSON::parseObject)
                .filter(m -> type.equals(m.getString("type"))).collect(Collectors.toList());
    }

    @Test
    public void requestedSensorStreamsItsReadingsUntilStopped() throws Exception {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Sensor.TYPE_ACCELEROMETER is 1, the sensorType the command below asks for, so the
        // manager finds a sensor to register.
        shadowOf(sensorManager).addSensor(accelerometer);
        HmSensorManager manager = HmSensorManager.newInstance(app, webSocketManager);

        // cmd 1 starts the stream for sensorType 1; sendPeriodMs 0 sets no batching interval.
        manager.processSensorSingle("{\"type\":\"sensor\",\"data\":{\"cmd\":1,\"sensorType\":1,\"samplingPeriodUs\":3,\"sendPeriodMs\":0}}");
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{1f, 2f, 9.5f}).build());

        waitFor(() -> received("sensor").size() == 1);
        JSONObject data = received("sensor").get(0).getJSONObject("data");
        assertEquals(1, data.getIntValue("sensorType"));
        // Index 2 holds the third value fed, 9.5.
        assertEquals(9.5f, data.getJSONArray("values").getFloatValue(2), 0f);

        // cmd 0 stops the stream of sensorType 1, so the reading fed after it must not be sent.
        manager.processSensorSingle("{\"type\":\"sensor\",\"data\":{\"cmd\":0,\"sensorType\":1}}");
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{3f, 3f, 3f}).build());
        // Gives a wrongly sent reading 300 ms to arrive before the count is checked again.
        Thread.sleep(300);
        assertEquals(1, received("sensor").size());
    }

    /**
     * The observer appends from the socket's thread while waitFor reads from the test thread.
     */
    private final List<String> handedToMonitor = new java.util.concurrent.CopyOnWriteArrayList<>();

    private HmScreenMonitor monitor(Integer... timeouts) {
        HmScreenMonitor monitor = new HmScreenMonitor(app, webSocketManager);
        HmScreenMonitorConfig config = new HmScreenMonitorConfig();
        config.setEnable(HmScreenMonitorConfig.ENABLE);
        // The number of time-outs sets how many sends an unconfirmed orientation gets, e.g. three
        // time-outs give three sends.
        config.setTimeout(timeouts);
        monitor.setConfig(config);
        // the play view hands the ws server's messages to the monitor
        webSocketManager.addObserver(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, new WebSocketObserver() {
            @Override
            public void onObserver(WebSocketManager.WebSocketType type, int state) {
            }

            @Override
            public void onMessage(WebSocketManager.WebSocketType type, String msg) {
                monitor.parseMessage(msg);
                // Recorded after parseMessage, so a non-empty list means the monitor has already
                // read the instance's answer.
                handedToMonitor.add(msg);
            }
        });
        return monitor;
    }

    @Test
    public void orientationIsSentOnceWhenTheInstanceConfirms() throws Exception {
        HmScreenMonitor monitor = monitor(200, 200);

        monitor.sendScreenOrientation();

        waitFor(() -> received("type_screen_orientation").size() == 1);
        // the confirmation is read before the clock passes the resend time-out
        waitFor(() -> !handedToMonitor.isEmpty());
        // Moves the clock 600 ms, past both 200 ms time-outs; a count still at one shows the
        // confirmation stopped any resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(200);
        assertEquals(1, received("type_screen_orientation").size());
        assertEquals(0, received("type_screen_orientation").get(0).getJSONObject("data").getIntValue("rotation"));
        monitor.release();
    }

    @Test
    public void unconfirmedOrientationIsResentPerTimeout() throws Exception {
        // The service never answers the orientation, so the monitor gets no confirmation.
        service.setAnswerOrientation(false);
        HmScreenMonitor monitor = monitor(100, 100, 100);

        monitor.sendScreenOrientation();

        waitFor(() -> received("type_screen_orientation").size() == 3);
        // Another 400 ms after the third send leaves the count at three, so sending stops once the
        // time-out list is used up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Thread.sleep(200);
        assertEquals(3, received("type_screen_orientation").size());
        monitor.release();
    }
}
