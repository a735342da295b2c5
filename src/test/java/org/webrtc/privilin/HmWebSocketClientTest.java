package org.webrtc.privilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.standin.CloudPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The WebRTC signalling of the RTC play path against the stand-in streamer.
 */
@RunWith(RobolectricTestRunner.class)
public class HmWebSocketClientTest {

    private CloudPlayService service;
    private HmWebSocketClient client;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<SessionDescription> offers = new CopyOnWriteArrayList<>();
    private final List<String> iceServers = new ArrayList<>();
    private final List<List<String>> iceServerLists = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        service = new CloudPlayService();
    }

    @After
    public void tearDown() throws Exception {
        if (client != null) {
            client.disconnect();
        }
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

    private HmWebSocketClient newClient(String cid) {
        return new HmWebSocketClient(RuntimeEnvironment.getApplication(), cid,
                service.wsUrl("/signal?token=t"), "1.0.0",
                new HmWebSocketClient.HmWebSocketConnectOptions("turn:127.0.0.1:3478, ,turn:127.0.0.1:3479"),
                new HmWebSocketClient.HmWebSocketClientEvents() {
                    public void onWebSocketRemoteDescription(SessionDescription sdp) { offers.add(sdp); }
                    public void onWebSocketRecvExtMessage(String payload) { events.add("ext"); }
                    public void onWebSocketRemoteIceCandidate(IceCandidate candidate) { events.add("candidate"); }
                    public void onWebSocketDisconnected(int code) { events.add("disconnected " + code); }
                    public void onWebSocketConnected(List<PeerConnection.IceServer> servers) {
                        List<String> uris = new ArrayList<>();
                        for (PeerConnection.IceServer server : servers) {
                            uris.add(server.uri);
                        }
                        iceServers.addAll(uris);
                        iceServerLists.add(uris);
                    }
                    public void onWebSocketHandShakeSucceed() { events.add("handshake"); }
                    public void onWebSocketConnectStatus(String status) { events.add("status " + status); }
                    public void onWebSocketSendMessage(String event, org.json.JSONObject body) { events.add("sent " + event); }
                    public void onWebSocketForceDisconnectRTC(String reason) { events.add("force " + reason); }
                });
    }

    private long handshakesSent() {
        return service.received().stream().filter(m -> m.contains("\"handshake\"")).count();
    }

    @Test
    public void handshakeBringsTheStreamersOfferAndTheAnswerGoesBack() throws Exception {
        client = newClient("cloud-3");

        client.connect();
        waitFor(() -> !offers.isEmpty());

        assertEquals(List.of("turn:127.0.0.1:3478", "turn:127.0.0.1:3479"), iceServers);
        assertEquals(SessionDescription.Type.OFFER, offers.get(0).type);
        assertTrue(offers.get(0).description.contains("s=cloud-3"));

        client.sendAnswer(new SessionDescription(SessionDescription.Type.ANSWER, "v=0 answer"));
        waitFor(() -> service.received().stream().anyMatch(m -> m.contains("setanswer")));
        JSONObject answer = service.received().stream().filter(m -> m.contains("setanswer"))
                .map(JSON::parseObject).findFirst().get();
        assertEquals("cloud-3", answer.getJSONObject("head").getString("cid"));
        assertEquals("v=0 answer", answer.getJSONObject("body").getJSONObject("media_description").getString("sdp"));
    }

    @Test
    public void aSilentStreamerGetsTheHandshakeAgainAfterTheTimeout() throws Exception {
        service.setSilentStreams(1);
        client = newClient("cloud-4");

        client.connect();
        waitFor(() -> handshakesSent() >= 2);
    }

    @Test
    public void connectingAgainWhileConnectedHandsOverTheIceServersOnce() throws Exception {
        client = newClient("cloud-5");
        client.connect();
        waitFor(() -> !offers.isEmpty());

        client.connect();
        waitFor(() -> iceServerLists.size() == 2);

        assertEquals(List.of("turn:127.0.0.1:3478", "turn:127.0.0.1:3479"), iceServerLists.get(1));
    }
}
