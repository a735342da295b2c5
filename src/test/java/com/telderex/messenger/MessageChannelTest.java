package com.telderex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.ralmevex.ls.bridge.BridgeInterface;
import com.ralmevex.ls.bridge.OnInvokeListener;
import com.telderex.base.YiKeApp;
import com.telderex.bridge.BridgeManager;
import com.telderex.bridge.SendOrQueueTask;
import com.telderex.msg.MsgHelp;
import com.telderex.msg.pay.PayH5Activity;
import com.telderex.play.listener.YiKeMessageListener;
import com.telderex.sdk.YiKeManager;
import com.telderex.sdk.YiKeMessenger;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The message channel inside the cloud instance: the bridge service is bound, packets carry the
 * 12-byte header, incoming messages are acknowledged and routed through MsgHelp to their task.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageChannelTest {

    /** The bridge app's side: records what the SDK sends, hands packets to its listener. */
    static class FakeBridge extends BridgeInterface.Stub {
        final List<byte[]> sent = new CopyOnWriteArrayList<>();
        volatile OnInvokeListener listener;
        /** Acknowledges each message inside sendData, as a fast bridge app may. */
        volatile boolean ackAtOnce;

        @Override
        public boolean sendData(byte[] data) throws android.os.RemoteException {
            sent.add(data);
            if (ackAtOnce && typeOf(data) != 3) {
                byte[] ack = java.util.Arrays.copyOf(data, 12);
                ack[1] = 3;
                listener.onReceiveData(ack);
            }
            return true;
        }

        @Override
        public void addListener(OnInvokeListener l) {
            listener = l;
        }

        @Override
        public void removeListener(OnInvokeListener l) {
            listener = null;
        }
    }

    private final FakeBridge bridge = new FakeBridge();
    private YiKeMessenger messenger;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        YiKeApp.setContext(app);
        com.telderex.auth.ServiceHub.instance = null;
        ComponentName service = new ComponentName("com.ralmevex.ls.bridge", "com.ralmevex.ls.bridge.BridgeService");
        Intent bind = new Intent("com.ralmevex.ls.bridge.BIND_CREATE").setPackage("com.ralmevex.ls.bridge");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.ralmevex.ls.bridge.BIND_CREATE"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, bridge);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        messenger = YiKeManager.getYiKeMessenger();
        messenger.init(app, new YiKeMessageListener(activity));
        waitFor(() -> bridge.listener != null);
    }

    @After
    public void tearDown() {
        messenger.release();
        PayTask.resultStatus = "6001";
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static byte[] packet(short type, short seq, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(12 + body.length).putShort(type).putShort(seq).putLong(1234L).put(body).array();
    }

    private static short typeOf(byte[] data) {
        return ByteBuffer.wrap(data).getShort();
    }

    private static JSONObject payloadOf(byte[] data) throws Exception {
        return new JSONObject(new String(data, 12, data.length - 12, StandardCharsets.UTF_8));
    }

    /** The first message the SDK sent that is not an acknowledgement and passes the check. */
    private byte[] awaitSent(Predicate<JSONObject> match) throws Exception {
        byte[][] found = new byte[1][];
        waitFor(() -> {
            for (byte[] data : bridge.sent) {
                try {
                    if (typeOf(data) != 3 && match.test(payloadOf(data))) {
                        found[0] = data;
                        return true;
                    }
                } catch (Exception ignored) {
                    // not JSON
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void incomingSpReadIsAcknowledgedAndAnsweredOverTheBridge() throws Exception {
        assertTrue(messenger instanceof BridgeMessenger);
        activity.getSharedPreferences("game_save", Context.MODE_PRIVATE).edit().putInt("coins", 42).commit();

        bridge.listener.onReceiveData(packet((short) 1, (short) 7, "{\"operationType\":\"sp_read\","
                + "\"operationData\":{\"name\":\"game_save\",\"key\":\"coins\",\"type\":\"int\",\"def_value\":0}}"));

        // the acknowledgement is the received header with type 3
        byte[] ack = bridge.sent.get(0);
        assertEquals(12, ack.length);
        assertEquals(3, typeOf(ack));
        assertEquals(7, ByteBuffer.wrap(ack).getShort(2));

        byte[] reply = awaitSent(json -> "sp_read_result".equals(json.optString("operationType")));
        JSONObject value = payloadOf(reply).getJSONArray("operationData").getJSONObject(0);
        assertEquals("coins", value.getString("key"));
        assertEquals(42, value.getInt("value"));
        assertEquals(1, typeOf(reply));
    }

    @Test
    public void incomingSpWriteStoresTheValueForTheGame() throws Exception {
        bridge.listener.onReceiveData(packet((short) 1, (short) 14, "{\"operationType\":\"sp_write\","
                + "\"operationData\":{\"name\":\"game_save\",\"key\":\"level\",\"type\":\"long\",\"value\":12}}"));
        waitFor(() -> activity.getSharedPreferences("game_save", Context.MODE_PRIVATE).getLong("level", -1) == 12);
    }

    @Test
    public void sendResultArrivesWhenTheBridgeAcknowledges() throws Exception {
        boolean[] result = new boolean[2];
        String id = messenger.sendMessage("{\"hello\":1}", (success, mid) -> {
            result[0] = true;
            result[1] = success;
        });
        assertNotNull(id);
        byte[] sent = awaitSent(json -> json.has("hello"));
        byte[] ack = java.util.Arrays.copyOf(sent, 12);
        ack[1] = 3;
        bridge.listener.onReceiveData(ack);
        waitFor(() -> result[0]);
        assertTrue(result[1]);
    }

    @Test
    public void sendResultArrivesWhenTheAcknowledgementComesBeforeSendReturns() throws Exception {
        BridgeManager manager = com.telderex.auth.ServiceHub.instance.store;
        // the handler thread sends the packet before sendMessage goes on, and the bridge acks at once
        manager.handler = new Handler(manager.handler.getLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                if (msg.getCallback() instanceof SendOrQueueTask) {
                    msg.getCallback().run();
                    return true;
                }
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        };
        bridge.ackAtOnce = true;
        boolean[] result = new boolean[2];
        messenger.sendMessage("{\"hello\":2}", (success, mid) -> {
            result[0] = true;
            result[1] = success;
        });
        waitFor(() -> result[0]);
        assertTrue(result[1]);
    }

    @Test
    public void alipayWithoutPaymentRepliesCancelled() throws Exception {
        bridge.listener.onReceiveData(packet((short) 1, (short) 8, "{\"payInfo\":{\"m\":\"payAli\",\"order\":\"o-1\"}}"));
        byte[] reply = awaitSent(json -> json.has("payInfo"));
        JSONObject payInfo = payloadOf(reply).getJSONObject("payInfo");
        assertEquals("payAli", payInfo.getString("m"));
        assertEquals(12, payInfo.getInt("result"));
    }

    @Test
    public void alipayPaidRepliesSuccess() throws Exception {
        PayTask.resultStatus = "9000";
        bridge.listener.onReceiveData(packet((short) 1, (short) 9, "{\"payInfo\":{\"m\":\"payAli\",\"order\":\"o-2\"}}"));
        byte[] reply = awaitSent(json -> json.has("payInfo"));
        assertEquals(0, payloadOf(reply).getJSONObject("payInfo").getInt("result"));
    }

    @Test
    public void wechatPayOpensThePayPageAndReportsItsReturn() throws Exception {
        bridge.listener.onReceiveData(packet((short) 1, (short) 10, "{\"operationType\":\"wechat_pay\","
                + "\"operationData\":{\"payUrl\":\"https://pay.example/h5\"}}"));
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(PayH5Activity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("https://pay.example/h5", started.intent.getStringExtra("url"));

        MsgHelp.getInstance().onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        byte[] reply = awaitSent(json -> "wechat_payment_result".equals(json.optString("operationType")));
        assertNotNull(reply);
    }

    @Test
    public void h5PayReturnIsReportedAsH5PayEvenAfterOtherMessages() throws Exception {
        bridge.listener.onReceiveData(packet((short) 1, (short) 12, "{\"payInfo\":{\"m\":\"payH5\",\"url\":\"https://pay.example/h5\"}}"));
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // another message in between makes sp_read the current task
        bridge.listener.onReceiveData(packet((short) 1, (short) 13, "{\"operationType\":\"sp_read\","
                + "\"operationData\":{\"name\":\"game_save\",\"key\":\"coins\",\"type\":\"int\"}}"));
        awaitSent(json -> "sp_read_result".equals(json.optString("operationType")));

        MsgHelp.getInstance().onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        byte[] reply = awaitSent(json -> json.has("payInfo"));
        assertEquals("payH5", payloadOf(reply).getJSONObject("payInfo").getString("m"));
        assertEquals(10, payloadOf(reply).getJSONObject("payInfo").getInt("result"));
        for (byte[] data : bridge.sent) {
            assertTrue(typeOf(data) == 3 || !payloadOf(data).optString("operationType").equals("wechat_payment_result"));
        }
    }

    @Test
    public void jumpExternalBrowserOpensTheLink() throws Exception {
        bridge.listener.onReceiveData(packet((short) 1, (short) 11, "{\"operationType\":\"jump_external_browser\","
                + "\"operationData\":{\"url\":\"https://news.example/a\"}}"));
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://news.example/a", intent.getDataString());
    }
}
