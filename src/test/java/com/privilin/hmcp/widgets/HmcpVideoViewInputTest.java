/*
 * Plays through HmcpVideoView against a CloudPlayService that chooses the stream type and records
 * requests, stream fetches and every message the instance socket receives. setUp registers a
 * resolution, points the request URL at the service and puts the view in an activity. It also
 * records play statuses and errors in events and waits for HmcpManager to initialise. play()
 * starts a landscape session and calls startPlay once the start-play status arrives. Tests then
 * feed touch, key or joystick events to the view and wait for their text form in
 * service.received().
 */
package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.rtc.widgets.BaseRtcVideoView;
import com.privilin.hmcp.rtmp.widgets.RtmpVidewView;
import com.privilin.hmcp.standin.CloudPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowInputEvent;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Input reaches the instance through the view the service's stream plays in, and the service
 * chooses that view.
 */
@RunWith(RobolectricTestRunner.class)
public class HmcpVideoViewInputTest {

    private CloudPlayService service;
    private Activity activity;
    private HmcpVideoView view;
    /**
     * A copy-on-write list, so the test thread can stream over it while listener callbacks append.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        service = new CloudPlayService();
        service.addResolution("1", "HD", "1280x720", "4000000");
        HmcpRequest.sServiceUrl = service.baseUrl() + "/api";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new HmcpVideoView(activity, null);
        activity.setContentView(view);
        view.setHmcpPlayerListener(new HmcpPlayerListener() {
            public void onPlayStatus(int status, long value, String data) { events.add("status " + status); }
            public void onMessage(Message message) { }
            public void onPlayerError(String errorCode, String errorMsg) { events.add("error " + errorCode); }
            public void onSuccess() { }
            public void onSceneChanged(String sceneMessage) { }
            public void onInputMessage(String message) { }
            public void onInputDevice(int device, int operationType) { }
        });
        HmcpManager.getInstance().init(activity, "access-key");
        waitFor(() -> HmcpManager.INIT_SUCCESS);
    }

    @After
    public void tearDown() throws Exception {
        view.release();
        service.stop();
    }

    /**
     * Unlike idle(), idleFor advances the main-looper clock 20 ms each round, so delayed posts
     * also run. A timeout fails with the events and received messages in the assertion message.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(events.toString() + service.received(), condition.getAsBoolean());
    }

    /**
     * The bundle gives the app name, token, user device info, landscape orientation and 3600000 ms
     * (one hour) of play time. startPlay is called only after the start-play status.
     */
    private void play() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("appName", "com.example.game");
        bundle.putString("cToken", "token-1");
        bundle.putString("userDeviceInfo", "uid-9");
        bundle.putSerializable("orientation", ScreenOrientation.LANDSCAPE);
        bundle.putLong("playTime", 3600000L);
        view.play(bundle);
        waitFor(() -> events.contains("status " + Constants.STATUS_START_PLAY));
        view.startPlay();
    }

    /**
     * Builds a single-pointer event whose down time and event time are both now, with no meta
     * state.
     */
    private MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void touchAndKeysReachTheInstanceThroughTheWebRtcView() throws Exception {
        play();
        waitFor(() -> events.contains("status " + Constants.STATUS_FIRST_FRAME_ARRIVAL));
        assertTrue(view.getVideoView() instanceof BaseRtcVideoView);
        // The view is laid out at 1000x500, so touch positions are sent as fractions of that size:
        // 250,100 becomes 0.2500,0.2000.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 500);

        // The down is expected as mouse:1 and the up as mouse:2 at the same point.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 250, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 250, 100));
        // D-pad and gamepad keys go to the focused view
        view.getVideoView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        view.getVideoView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        // Gamepad buttons are expected by key name plus ":1". The D-pad instead goes as "keyDown:"
        // plus its numeric code.
        String buttonA = KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_A) + ":1";
        waitFor(() -> service.received().contains(buttonA));
        // other instance messages (status, IME list) may come between the inputs
        List<String> input = service.received().subList(service.received().indexOf("mouse:1:0.2500,0.2000"), service.received().size())
                .stream().filter(m -> m.startsWith("mouse:") || m.startsWith("keyDown:") || m.equals(buttonA)).collect(Collectors.toList());
        assertEquals(List.of("mouse:1:0.2500,0.2000", "mouse:2:0.2500,0.2000", "keyDown:" + KeyEvent.KEYCODE_DPAD_UP, buttonA), input);
    }

    @Test
    public void gamepadSticksReachTheInstance() throws Exception {
        play();
        waitFor(() -> events.contains("status " + Constants.STATUS_FIRST_FRAME_ARRIVAL));
        // Builds a one-pointer move from a joystick source with unknown tool type. X, Y and RZ
        // carry stick values, and the shadowed device is named gamepad.
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords sticks = new MotionEvent.PointerCoords();
        sticks.setAxisValue(MotionEvent.AXIS_X, 0.5f);
        sticks.setAxisValue(MotionEvent.AXIS_Y, -0.25f);
        sticks.setAxisValue(MotionEvent.AXIS_RZ, 0.75f);
        long now = SystemClock.uptimeMillis();
        MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{sticks}, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
        ((ShadowInputEvent) Shadow.extract(move)).setDevice(ShadowInputDevice.makeInputDeviceNamed("gamepad"));

        // The RTC view must report the event as handled.
        assertTrue(view.getVideoView().dispatchGenericMotionEvent(move));

        // Stick values are sent with four decimals, so -0.25 becomes -0.2500, and a startGamePad:
        // message must also have been sent.
        waitFor(() -> service.received().contains("gamePad:MOVE_EVENT:0.5000:-0.2500:0.0000:0.7500"));
        assertTrue(service.received().contains("startGamePad:"));
    }

    @Test
    public void touchBeforeTheStreamPlaysIsNotSent() throws Exception {
        // No first-frame status is awaited in this test; play() returns once the start-play status
        // arrives.
        service.setSilentStreams(99);
        play();
        // the instance's input socket is open, the stream is not
        waitFor(() -> service.received().stream().anyMatch(m -> m.contains("getIMEList")));
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 500);

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 250, 100));
        view.getVideoView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // The key is sent after the touch, so once the key arrives the touch has had its chance to
        // arrive too; no mouse message may be present.
        waitFor(() -> service.received().contains("keyDown:" + KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(service.received().stream().noneMatch(m -> m.startsWith("mouse:")));
    }

    @Test
    public void theServiceStreamingRtmpMovesThePlayToTheRtmpView() throws Exception {
        // With the service answering RTMP, the play must end in an RtmpVidewView, and no socket
        // message containing "handshake" may appear.
        service.setStreamType("RTMP");
        play();
        waitFor(() -> view.getVideoView() instanceof RtmpVidewView);
        // the RTMP view asks the service again for the same instance and plays its stream urls
        waitFor(() -> service.streamRequests().contains("/stream/video?cid=cid-1-com.example.game"));
        waitFor(() -> events.contains("status " + Constants.STATUS_FIRST_FRAME_ARRIVAL));
        // The second request with action 211 must carry the same cid that the stream URL used.
        assertEquals("cid-1-com.example.game", service.requests().stream().filter(r -> r.getIntValue("action") == 211)
                .skip(1).findFirst().get().getString("cid"));
        assertEquals(0, service.received().stream().filter(m -> m.contains("handshake")).count());

        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 500);
        // The centre of the 1000x500 layout must arrive as 0.5000,0.5000, so the RTMP view must
        // scale touches the same way.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 500, 250));
        waitFor(() -> service.received().contains("mouse:1:0.5000,0.5000"));
    }

    @Test
    public void aStreamTypeSwitchMovesThePlayToTheRtmpView() throws Exception {
        play();
        waitFor(() -> events.contains("status " + Constants.STATUS_FIRST_FRAME_ARRIVAL));

        // Asking the WebRTC view for its stream-type switch result must move the play to the RTMP
        // view, fetch the stream for the same cid and report a first frame a second time.
        view.getVideoView().getSwitchStreamTypeResult();

        waitFor(() -> view.getVideoView() instanceof RtmpVidewView);
        waitFor(() -> service.streamRequests().contains("/stream/video?cid=cid-1-com.example.game"));
        waitFor(() -> events.stream().filter(e -> e.equals("status " + Constants.STATUS_FIRST_FRAME_ARRIVAL)).count() >= 2);
    }
}
