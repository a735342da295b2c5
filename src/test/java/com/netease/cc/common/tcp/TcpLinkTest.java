package com.netease.cc.common.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.server.LiveTcpServer;

import meltefen.AppContextHolder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;

/** The live TCP link against the live server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.netease.cc.common.tcp"}, shadows = {TcpHost.class})
public class TcpLinkTest {
    private LiveTcpServer server;
    private TCPClient client;
    private final BlockingQueue<JsonData> replies = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        server = new LiveTcpServer();
        client = TCPClient.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        client.onDestroy();
        server.stop();
    }

    private void waitFor(boolean connected) throws InterruptedException {
        for (int i = 0; i < 300 && client.isConnected() != connected; i++) {
            Thread.sleep(10);
        }
        assertEquals(connected, client.isConnected());
    }

    /** Session key first, then one request answered over the ciphered link. */
    private JsonData askRoom(int roomId) throws Exception {
        client.send((short) 6144, (short) 105, (short) 6144, (short) 105, JsonData.obtain(), false, false);
        TcpHost link = Shadow.extract(client.tcpInterface);
        for (int i = 0; i < 300 && !link.hasSessionKey(); i++) {
            Thread.sleep(10);
        }
        JsonData body = JsonData.obtain();
        body.mJsonData.put("room_id", roomId);
        TcpHelper.getInstance().send("TcpLinkTest", (short) 512, (short) 7, body, true, false, new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short sid, short cid, JsonData response) {
                replies.add(response);
            }
        });
        return replies.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void connectsExchangesMsgpackKeepsAliveAndReconnects() throws Exception {
        client.connectToHost("127.0.0.1", server.getPort(), 2);
        waitFor(true);

        JsonData reply = askRoom(3001);
        assertEquals(0, reply.optResultCode());
        assertEquals(3001, reply.optData().getInt("room_id"));
        assertEquals("[6144/105, 512/7]", server.received.toString());

        client.startHeartbeat();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        for (int i = 0; i < 300 && server.received.size() < 4; i++) {
            Thread.sleep(10);
        }
        assertEquals("[6144/105, 512/7, 6144/5, 6144/5]", server.received.toString());

        // the server goes away: the link reports it, and a new connect gets a fresh session key
        server.dropClients();
        waitFor(false);
        client.connectToHost("127.0.0.1", server.getPort(), 2);
        waitFor(true);
        assertEquals(4002, askRoom(4002).optData().getInt("room_id"));
    }

    /** A compressed body that does not inflate fails the message; it is not read as no data. */
    @Test(expected = DataFormatException.class)
    public void compressedBodyThatDoesNotInflateIsAnError() throws Throwable {
        MessageHeader header = new MessageHeader();
        header.mComposite = MessageHeader.COMPRESSED_MASK;
        header.unMarshal(ByteBuffer.wrap(new byte[] {4, 0, 0, 0, 1, 2, 3, 4}).order(ByteOrder.LITTLE_ENDIAN));
    }

    @Test
    public void refusedConnectionIsReportedAsConnectFailure() throws Exception {
        final BlockingQueue<Integer> statuses = new ArrayBlockingQueue<>(4);
        client.setTcpConnectHandler(new TCPClient.TcpConnectStatusHandler() {
            public void onDispatchMessage(short sid, short cid, JsonData data) { }
            public void onTcpConnectBegan() { }
            public void onTcpConnectStatusChanged(int statusCode, int what, int handle) {
                statuses.add(statusCode);
            }
        });
        int port = server.getPort();
        server.stop();
        client.connectToHost("127.0.0.1", port, 2);
        assertEquals(Integer.valueOf(TCPClient.TCP_STATUS_CONNECT_FAIL), statuses.poll(5, TimeUnit.SECONDS));
        assertFalse(client.isConnected());
    }
}
