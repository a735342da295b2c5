package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.standin.CloudPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The play of a cloud game through the video view against the stand-in service.
 */
@RunWith(RobolectricTestRunner.class)
public class HmcpVideoViewTest {

    private CloudPlayService service;
    private HmcpVideoView view;
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        service = new CloudPlayService();
        service.addResolution("1", "HD", "1280x720", "4000000");
        service.addResolution("2", "SD", "854x480", "2000000");
        HmcpRequest.sServiceUrl = service.baseUrl() + "/api";
        HmcpManager.INIT_SUCCESS = false;
        view = new HmcpVideoView(RuntimeEnvironment.getApplication(), null);
        view.setHmcpPlayerListener(listener);
    }

    private final HmcpPlayerListener listener = new HmcpPlayerListener() {
        public void onPlayStatus(int status, long value, String data) { events.add("status " + status + " " + data); }
        public void onMessage(Message message) { events.add("message " + message.payload); }
        public void onPlayerError(String errorCode, String errorMsg) { events.add("error " + errorCode); }
        public void onSuccess() { }
        public void onSceneChanged(String sceneMessage) { }
        public void onInputMessage(String message) { events.add("input " + message); }
        public void onInputDevice(int device, int operationType) { }
    };

    @After
    public void tearDown() throws Exception {
        view.release();
        service.stop();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // the simulated clock moves with real time, so the view's timers run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(events.toString() + service.received(), condition.getAsBoolean());
    }

    private Bundle playBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("appName", "com.example.game");
        bundle.putString("cToken", "token-1");
        bundle.putString("userDeviceInfo", "uid-9");
        bundle.putSerializable("orientation", ScreenOrientation.LANDSCAPE);
        bundle.putLong("playTime", 3600000L);
        return bundle;
    }

    @Test
    public void playQueuesThenStartsTheStreamAndShowsTheFirstFrame() throws Exception {
        HmcpManager.getInstance().init(RuntimeEnvironment.getApplication(), "access-key");
        waitFor(() -> HmcpManager.INIT_SUCCESS);

        view.play(playBundle());
        waitFor(() -> events.contains("status " + Constants.STATUS_START_PLAY + " "));
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("status 7 ") && e.contains("\"index\":1")));
        assertEquals("cid-1-com.example.game", HmcpManager.getInstance().getCloudId());
        JSONObject request = service.requests().stream().filter(r -> r.getIntValue("action") == 211).findFirst().get();
        assertEquals("LANDSCAPE", request.getString("orientation"));
        assertEquals("WEBRTC", request.getString("streamType"));
        assertEquals(2, view.getResolutionList().size());

        view.startPlay();
        waitFor(() -> events.contains("status " + Constants.STATUS_FIRST_FRAME_ARRIVAL + " "));
        waitFor(() -> service.received().stream().anyMatch(m -> m.contains("setanswer")));
        JSONObject answer = service.received().stream().filter(m -> m.contains("setanswer"))
                .map(JSON::parseObject).findFirst().get();
        assertEquals("cid-1-com.example.game", answer.getJSONObject("head").getString("cid"));

        view.release();
        assertEquals("", HmcpManager.getInstance().getCloudId());
    }

    private void playing() throws Exception {
        HmcpManager.getInstance().init(RuntimeEnvironment.getApplication(), "access-key");
        waitFor(() -> HmcpManager.INIT_SUCCESS);
        view.play(playBundle());
        waitFor(() -> events.contains("status " + Constants.STATUS_START_PLAY + " "));
        view.startPlay();
        waitFor(() -> events.contains("status " + Constants.STATUS_FIRST_FRAME_ARRIVAL + " "));
    }

    private List<JSONObject> received(String type) {
        return service.received().stream().filter(m -> m.startsWith("{")).map(JSON::parseObject)
                .filter(m -> type.equals(m.getString("type"))).collect(Collectors.toList());
    }

    @Test
    public void theInstanceGetsTheSensorsItAsksForAndTheScreenOrientation() throws Exception {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        service.wantSensor(Sensor.TYPE_ACCELEROMETER);
        playing();
        waitFor(() -> !received("type_screen_orientation").isEmpty() && !received("getSensorList").isEmpty());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0.5f, 1f, 9.8f}).build());

        waitFor(() -> !received("sensor").isEmpty());
        assertEquals(9.8f, received("sensor").get(0).getJSONObject("data").getJSONArray("values").getFloatValue(2), 0f);
    }

    @Test
    public void messagesGoBothWaysAndAResolutionSwitchRestartsTheStream() throws Exception {
        playing();
        List<String> results = new CopyOnWriteArrayList<>();

        assertTrue(view.sendMessage("{\"action\":\"pay\"}", MessageType.PAY_TYPE, (ok, text) -> results.add("pay " + ok)));
        // the orientation report shows the instance's ws server is open
        waitFor(() -> !received("type_screen_orientation").isEmpty());
        assertTrue(view.sendWsMessage("copied", WsMessageType.CLIPBOARD_TYPE, new OnSendWsMessageListener() {
            public void sendWsMessageSuccess() { results.add("clipboard sent"); }
            public void sendWsMessageFail(String message) { results.add("clipboard failed"); }
        }));
        waitFor(() -> !received("CLIPBOARD_TYPE").isEmpty());
        waitFor(() -> service.received().stream().anyMatch(m -> m.contains("PAY_TYPE")));
        assertEquals("copied", received("CLIPBOARD_TYPE").get(0).getString("data"));
        assertEquals(List.of("pay true", "clipboard sent"), results);
        service.sendToInput("first");
        service.sendToInput("second");
        waitFor(() -> events.contains("input second"));
        assertEquals(1, events.stream().filter(e -> e.equals("input first")).count());

        assertTrue(view.onSwitchResolution(1, view.getResolutionList().get(1), 0));
        waitFor(() -> service.received().stream().filter(m -> m.contains("setanswer")).count() == 2);
        waitFor(() -> events.stream().filter(e -> e.equals("status " + Constants.STATUS_FIRST_FRAME_ARRIVAL + " ")).count() == 2);
        assertEquals(2, service.requests().stream().filter(r -> r.getIntValue("action") == 211).skip(1).findFirst().get().getIntValue("resolutionId"));
    }

    @Test
    public void aStreamThatDoesNotConnectIsTriedAgainUntilTheTriesRunOut() throws Exception {
        long connectTimeout = Constants.wertcConnectTimeout;
        boolean toRtmp = Constants.CONFIG_RTC_CONNECT_FAILURE_TO_RTMP_SWITCH;
        Constants.wertcConnectTimeout = 1000L;
        Constants.CONFIG_RTC_CONNECT_FAILURE_TO_RTMP_SWITCH = false;
        try {
            service.setSilentStreams(1);
            playing();
            // the silent signalling was dropped and a second one connected
            assertEquals(2, service.received().stream().filter(m -> m.contains("handshake")).count());
            assertEquals(1, service.received().stream().filter(m -> m.contains("setanswer")).count());

            view.release();
            events.clear();
            service.setSilentStreams(99);
            view.play(playBundle());
            waitFor(() -> events.contains("status " + Constants.STATUS_START_PLAY + " "));
            view.startPlay();
            waitFor(() -> events.stream().anyMatch(e -> e.startsWith("error ")));
            assertEquals("error 100666010-cid-2-com.example.game", events.stream().filter(e -> e.startsWith("error ")).findFirst().get());
            // the first try and CONFIG_RTC_RETRY_COUNT more
            assertEquals(2 + 1 + Constants.CONFIG_RTC_RETRY_COUNT, service.received().stream().filter(m -> m.contains("handshake")).count());
        } finally {
            Constants.wertcConnectTimeout = connectTimeout;
            Constants.CONFIG_RTC_CONNECT_FAILURE_TO_RTMP_SWITCH = toRtmp;
        }
    }

    @Test
    public void backgroundStopsTheStreamAndComingBackStartsItAgain() throws Exception {
        playing();

        view.onStop();
        view.onRestart(-1);

        waitFor(() -> events.stream().filter(e -> e.equals("status " + Constants.STATUS_FIRST_FRAME_ARRIVAL + " ")).count() == 2);
        assertEquals(2, service.received().stream().filter(m -> m.contains("setanswer")).count());
        // coming back asks the service again for the same instance
        List<JSONObject> plays = service.requests().stream().filter(r -> r.getIntValue("action") == 211).collect(Collectors.toList());
        assertEquals(2, plays.size());
        assertEquals("cid-1-com.example.game", plays.get(1).getString("cid"));
    }

    @Test
    public void aRefusedPlayAndATakenOffPlayEndWithTheServicesError() throws Exception {
        HmcpManager.getInstance().init(RuntimeEnvironment.getApplication(), "access-key");
        waitFor(() -> HmcpManager.INIT_SUCCESS);
        Bundle noGame = playBundle();
        noGame.remove("appName");
        view.play(noGame);
        waitFor(() -> events.contains("error 100000002"));

        view.play(playBundle());
        waitFor(() -> events.contains("status " + Constants.STATUS_START_PLAY + " "));
        service.forceOffline("100022001", "signed in elsewhere");
        waitFor(() -> events.contains("error 100022001"));
        assertEquals("", HmcpManager.getInstance().getCloudId());
    }

    private final List<String> results = new CopyOnWriteArrayList<>();

    private final OnContronListener contronListener = new OnContronListener() {
        public void contronResult(boolean success, String msg) { results.add("control " + success + " " + msg); }
        public void pinCodeResult(boolean success, String cid, String pinCode, String msg) { results.add("pin " + success + " " + cid + " " + pinCode); }
        public void contronLost() { results.add("control lost"); }
    };

    private String pinCode() throws Exception {
        view.getVideoView().getPinCode(contronListener);
        waitFor(() -> results.stream().anyMatch(r -> r.startsWith("pin ")));
        String pin = results.stream().filter(r -> r.startsWith("pin ")).findFirst().get();
        assertTrue(pin, pin.matches("pin true cid-1-com.example.game \\d{6}"));
        return pin.substring(pin.lastIndexOf(' ') + 1);
    }

    @Test
    public void anotherDeviceTakesThePlayOverWithItsPinCode() throws Exception {
        playing();
        String pin = pinCode();
        view.release();
        HmcpVideoView other = new HmcpVideoView(RuntimeEnvironment.getApplication(), null);
        other.setHmcpPlayerListener(listener);
        Control control = new Control();
        control.cid = "cid-1-com.example.game";
        control.pinCode = "x" + pin;
        other.contron(control, contronListener);
        waitFor(() -> results.contains("control false wrong pin code"));
        // an access key id the service's sign-in did not give out
        control.pinCode = pin;
        control.accessKeyID = "ak-made-up";
        other.contron(control, contronListener);
        waitFor(() -> results.contains("control false no such play or not signed in"));

        events.clear();
        control.accessKeyID = null;
        other.contron(control, contronListener);
        waitFor(() -> results.contains("control true control taken"));
        waitFor(() -> events.contains("status " + Constants.STATUS_FIRST_FRAME_ARRIVAL + " "));
        assertEquals("cid-1-com.example.game", HmcpManager.getInstance().getCloudId());
        // the take-over's answer travels to the service on its own socket, maybe after the first frame
        waitFor(() -> service.received().stream().filter(m -> m.contains("setanswer")).count() == 2);
        other.release();
    }

    @Test
    public void thePlayEndsWhenAnotherDeviceTakesItOver() throws Exception {
        playing();
        String pin = pinCode();

        // the other device signs in with its access key, then sends its take-over request
        String accessKeyId = post(new JSONObject().fluentPut("action", 101).fluentPut("accessKey", "other-key")).getString("accessKeyId");
        assertEquals(0, post(new JSONObject().fluentPut("action", 401).fluentPut("cid", "cid-1-com.example.game")
                .fluentPut("pinCode", pin).fluentPut("accessKeyId", accessKeyId)).getIntValue("code"));

        waitFor(() -> results.contains("control lost"));
        // the instance's sockets close here
        waitFor(() -> service.sessions().stream().noneMatch(session -> session.path.startsWith("/input")));
    }

    /** Posts an action to the service as another device does; its answer. */
    private static JSONObject post(JSONObject request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(HmcpRequest.sServiceUrl).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(request.toJSONString().getBytes(StandardCharsets.UTF_8));
        return JSON.parseObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void aLiveBroadcastStartsOnceAndStops() throws Exception {
        playing();
        OnLivingListener living = new OnLivingListener() {
            public void start(boolean success, String msg) { results.add("start " + success + " " + msg); }
            public void stop(boolean success, String msg) { results.add("stop " + success + " " + msg); }
        };

        view.getVideoView().startLiving("live-1", "rtmp://127.0.0.1/live/1", living);
        waitFor(() -> results.size() == 1);
        view.getVideoView().startLiving("live-1", "rtmp://127.0.0.1/live/1", living);
        waitFor(() -> results.size() == 2);
        view.getVideoView().stopLiving("live-1", living);
        waitFor(() -> results.size() == 3);
        assertEquals(List.of("start true ", "start false already living", "stop true "), results);
        assertEquals("rtmp://127.0.0.1/live/1", service.requests().stream().filter(r -> r.getIntValue("action") == 403)
                .findFirst().get().getString("streamUrl"));
    }

    @Test
    public void theGamesNewUserGoesWithTheNextRequestForTheInstance() throws Exception {
        playing();
        Bundle user = new Bundle();
        user.putString("cToken", "token-2");
        user.putString("userId", "user-2");

        view.getVideoView().updateGameUID(user, new OnUpdataGameUIDListener() {
            public void success(boolean success) { results.add("updated " + success); }
            public void fail(String error) { results.add("failed " + error); }
        });
        waitFor(() -> results.contains("updated true"));
        view.onStop();
        view.onRestart(-1);

        waitFor(() -> service.requests().stream().filter(r -> r.getIntValue("action") == 211).count() == 2);
        assertEquals("token-2", service.requests().stream().filter(r -> r.getIntValue("action") == 211).skip(1).findFirst().get().getString("cToken"));
    }

    @Test
    public void anUploadedPictureIsStoredOnTheInstance() throws Exception {
        playing();
        waitFor(() -> !received("type_screen_orientation").isEmpty());
        File folder = RuntimeEnvironment.getApplication().getFilesDir();
        byte[] picture = new byte[3000];
        new Random(7).nextBytes(picture);
        Files.write(new File(folder, "pic.png").toPath(), picture);
        CloudFile file = new CloudFile();
        file.setPath(folder.getPath());
        file.setName("/pic.png");

        view.upload(file);

        waitFor(() -> service.file("pic.png") != null);
        assertArrayEquals(picture, service.file("pic.png"));
    }

    @Test
    public void playBeforeTheSdkSignedInIsRefused() throws Exception {
        view.play(playBundle());

        assertEquals(List.of("error 100000003"), events);
        assertTrue(service.requests().isEmpty());
    }

    @Test
    public void aTakeOverTheServiceStreamsAsRtmpPlaysOnInTheRtmpView() throws Exception {
        playing();
        String pin = pinCode();
        view.release();
        service.setStreamType("RTMP");
        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        HmcpVideoView other = new HmcpVideoView(screen, null);
        screen.setContentView(other);
        other.setHmcpPlayerListener(listener);
        Control control = new Control();
        control.cid = "cid-1-com.example.game";
        control.pinCode = pin;
        other.contron(control, contronListener);

        waitFor(() -> other.getVideoView() instanceof com.privilin.hmcp.rtmp.widgets.RtmpVidewView);
        waitFor(() -> service.streamRequests().contains("/stream/video?cid=cid-1-com.example.game"));
        assertTrue(results.toString(), results.contains("control true control taken"));
        other.release();
    }
}
