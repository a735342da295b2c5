/*
 * Runs a MelteFenEngine in screen-live mode with its native calls replaced by the StreamHost
 * shadows. The shadows record each call in StreamHost.CALLS and post status messages back to the
 * engine. A MediaProjection is built around a proxy IMediaProjection whose methods all return
 * null. The listener collects each liveType, and settle waits for a given number of them. The test
 * checks the start events and call order, a title change while live, and the two events after
 * stopLive.
 */
package com.netease.cc.newlive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.netease.cc.newlive"}, shadows = {StreamHost.GlobalShadow.class,
        StreamHost.VLinkShadow.class, StreamHost.StreamShadow.class})
public class MelteFenEngineTest {
    private final List<Integer> events = new ArrayList<>();
    private MelteFenEngine engine;

    @After
    public void tearDown() {
        // CALLS is static, so clearing it lets the next test start from an empty record.
        StreamHost.CALLS.clear();
    }

    // Each round sleeps 10 ms for background threads, then moves the main looper clock on by 10
    // ms. It stops after 200 rounds or once enough events have arrived.
    private void settle(int expectedEvents) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < expectedEvents; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void screenLiveStreamsWithTheGrantedProjectionAndReportsTheEnd() throws Exception {
        engine = new MelteFenEngine(RuntimeEnvironment.getApplication(), new EngineConfig.Builder()
                .urlType(MelteFenConstants.URL_TYPE.CC).captureMode(MelteFenConstants.CAPTURE_MODE.SCREEN_LIVE).build());
        engine.setMLiveCCListener(new LiveEventListener() {
            public void onAccessEventNew(int accessType, String message) {
            }
            public void onLiveMsgNew(int liveType, int arg1, int arg2, Object extra) {
                events.add(liveType);
            }
            public void onUploadSpeedTestedNew(int statusCode, int maxSpeed, int minSpeed, int avgSpeed,
                                               int kcpBurstSize, int tcpConnectTime, boolean isHttpDns, int useTime) {
            }
            public void onUploadSpeedTestProgressNew(int progress, int packetTime) {
            }
        });
        IMediaProjection grant = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> null);
        // The MediaProjection constructor is not public, so Robolectric's reflection helper calls
        // it with the context and the proxy grant.
        MediaProjection projection = ReflectionHelpers.callConstructor(MediaProjection.class,
                ClassParameter.from(android.content.Context.class, RuntimeEnvironment.getApplication()),
                ClassParameter.from(IMediaProjection.class, grant));

        engine.startLive(new LiveConfig.Builder().withVideoInfo(1280, 720, 30, 1500)
                .withMediaProjection(projection).build());
        settle(2);
        // 1002 and 1003 are the two messages that StreamShadow.startStream posts. "init true"
        // means the stream parameters contained "audio_encoder_type":2.
        assertEquals("[1002, 1003]", events.toString());
        assertEquals("[load, create, init true, start]", StreamHost.CALLS.toString());
        // the title set while live reaches the video link through the engine's message processor
        engine.setLiveTitle("Evening run");
        for (int i = 0; i < 100 && !StreamHost.CALLS.contains("title Evening run"); i++) {
            Thread.sleep(10);
        }
        // The title call is expected at index 4, right after the four start-up calls.
        assertEquals("title Evening run", StreamHost.CALLS.get(4));

        engine.stopLive();
        settle(4);
        // 1010 is the message that VLinkShadow.deleteVLinkLiveTask posts, and it is expected after
        // 1011.
        assertEquals(Integer.valueOf(1011), events.get(2));
        assertEquals(Integer.valueOf(1010), events.get(3));
        engine.release();
    }
}
