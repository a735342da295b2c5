package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.standin.CloudPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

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
        view.setHmcpPlayerListener(new HmcpPlayerListener() {
            public void onPlayStatus(int status, long value, String data) { events.add("status " + status + " " + data); }
            public void onMessage(Message message) { events.add("message " + message.payload); }
            public void onPlayerError(String errorCode, String errorMsg) { events.add("error " + errorCode); }
            public void onSuccess() { }
            public void onSceneChanged(String sceneMessage) { }
            public void onInputMessage(String message) { }
            public void onInputDevice(int device, int operationType) { }
        });
    }

    @After
    public void tearDown() throws Exception {
        view.release();
        service.stop();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(events.toString(), condition.getAsBoolean());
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
        assertEquals(4000000L, view.getClockDiffVideoLatencyInfo().getBitRate());

        view.release();
        assertEquals("", HmcpManager.getInstance().getCloudId());
    }

    @Test
    public void playBeforeTheSdkSignedInIsRefused() throws Exception {
        view.play(playBundle());

        assertEquals(List.of("error 100000003"), events);
        assertTrue(service.requests().isEmpty());
    }
}
