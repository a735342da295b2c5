/*
 * Checks the signalling handshake of HmWebSocketClient against a CloudPlayService that a fresh
 * test starts each time. The client's event callbacks record what it reports into the fields, and
 * the test polls those fields with waitFor. The test connects and waits for the streamer's SDP
 * offer. It then sends an answer and finds it among the raw messages the service received.
 * tearDown disconnects the client before it stops the service.
 */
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
import org.zallenor.IceCandidate;
import org.zallenor.PeerConnection;
import org.zallenor.SessionDescription;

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
    /**
     * Gets one line per callback. waitFor prints this list as its failure message, so a timeout
     * shows what the client did report.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<SessionDescription> offers = new CopyOnWriteArrayList<>();
    /**
     * Filled by onWebSocketConnected with each server's uri, kept in the order the client hands
     * them over.
     */
    private final List<String> iceServers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        service = new CloudPlayService();
    }

    @After
    public void tearDown() throws Exception {
        // The client is only assigned inside the test. If its construction throws, there is no
        // client and only the service needs stopping.
        if (client != null) {
            client.disconnect();
        }
        service.stop();
    }

    /**
     * Polls the condition for up to 10 seconds, in 20 ms steps. The last assertion checks the
     * condition once more, so a timeout fails with the event log as its message.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Under Robolectric, work posted to the main looper runs only when the looper is
            // idled. Without this, callbacks posted there would never arrive.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(events.toString(), condition.getAsBoolean());
    }

    @Test
    public void handshakeBringsTheStreamersOfferAndTheAnswerGoesBack() throws Exception {
        client = new HmWebSocketClient(RuntimeEnvironment.getApplication(), "cloud-3",
                service.wsUrl("/signal?token=t"), "1.0.0",
                new HmWebSocketClient.HmWebSocketConnectOptions("turn:127.0.0.1:3478, ,turn:127.0.0.1:3479"),
                new HmWebSocketClient.HmWebSocketClientEvents() {
                    public void onWebSocketRemoteDescription(SessionDescription sdp) { offers.add(sdp); }
                    public void onWebSocketRecvExtMessage(String payload) { events.add("ext"); }
                    public void onWebSocketRemoteIceCandidate(IceCandidate candidate) { events.add("candidate"); }
                    public void onWebSocketDisconnected(int code) { events.add("disconnected " + code); }
                    public void onWebSocketConnected(List<PeerConnection.IceServer> servers) {
                        for (PeerConnection.IceServer server : servers) {
                            iceServers.add(server.uri);
                        }
                    }
                    public void onWebSocketHandShakeSucceed() { events.add("handshake"); }
                    public void onWebSocketConnectStatus(String status) { events.add("status " + status); }
                    public void onWebSocketSendMessage(String event, org.json.JSONObject body) { events.add("sent " + event); }
                    public void onWebSocketForceDisconnectRTC(String reason) { events.add("force " + reason); }
                });

        client.connect();
        waitFor(() -> !offers.isEmpty());

        assertEquals(List.of("turn:127.0.0.1:3478", "turn:127.0.0.1:3479"), iceServers);
        assertEquals(SessionDescription.Type.OFFER, offers.get(0).type);
        // The offer's session name line carries the cid given to the constructor, "cloud-3".
        assertTrue(offers.get(0).description.contains("s=cloud-3"));

        client.sendAnswer(new SessionDescription(SessionDescription.Type.ANSWER, "v=0 answer"));
        // received() holds the raw text messages. The answer is picked out by the substring
        // "setanswer" and then parsed as JSON.
        waitFor(() -> service.received().stream().anyMatch(m -> m.contains("setanswer")));
        JSONObject answer = service.received().stream().filter(m -> m.contains("setanswer"))
                .map(JSON::parseObject).findFirst().get();
        // The answer's head carries the client's cid, and its body carries the answer SDP
        // unchanged under media_description.sdp.
        assertEquals("cloud-3", answer.getJSONObject("head").getString("cid"));
        assertEquals("v=0 answer", answer.getJSONObject("body").getJSONObject("media_description").getString("sdp"));
    }
}
