package com.netease.glfacedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.netease.cloud.nos.android.pipeline.HttpsChannelInitializer;
import com.netease.glfacedetect.activity.FaceDetectActivity;
import com.netease.glfacedetect.activity.FaceDetectResultActivity;
import com.netease.glfacedetect.activity.SDKEntryActivity;
import com.netease.glfacedetect.bean.FaceDetectData;
import com.netease.glfacedetect.standin.CertificationServer;
import com.netease.glfacedetect.view.GlFaceDetectMaxHeightFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

@RunWith(RobolectricTestRunner.class)
public class FaceCheckTest {
    private CertificationServer server;
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = FaceTestSupport.startServer();
        GLFaceDetectSDK.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SDKEntryActivity startEntry(String token) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FaceDetectData data = new FaceDetectData();
        data.token = token;
        GLFaceDetectSDK.start(host, data, (code, pass, msg) -> results.add(new Object[]{code, pass, msg}), 7);
        ActivityController<SDKEntryActivity> entry = FaceTestSupport.next(host);
        return entry.get();
    }

    @Test
    public void entryShowsTheMaskedIdentityAndConsentLeadsToTheCamera() throws Exception {
        server.addUser("game-token", "张三", "110101199001011234");
        SDKEntryActivity entry = startEntry("game-token");
        TextView name = entry.findViewById(R.id.tv_name);
        FaceTestSupport.waitFor(() -> name.getText().length() > 0);
        assertEquals("*三", name.getText().toString());
        assertEquals("1****************4", ((TextView) entry.findViewById(R.id.tv_id_num)).getText().toString());

        // Without consent nothing starts; with it the server's check opens the camera screen.
        entry.findViewById(R.id.tv_identify).performClick();
        assertEquals(null, shadowOf(entry).getNextStartedActivity());
        entry.findViewById(R.id.iv_check).performClick();
        entry.findViewById(R.id.tv_identify).performClick();
        FaceTestSupport.waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);
        assertEquals(FaceDetectActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLivenessRunUploadsAndTheServerValidatesTheFace() throws Exception {
        server.addUser("game-token", "张三", "110101199001011234");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        SDKEntryActivity entry = startEntry("game-token");
        entry.findViewById(R.id.iv_check).performClick();
        entry.findViewById(R.id.tv_identify).performClick();
        FaceTestSupport.waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent toCamera = shadowOf(entry).getNextStartedActivity();
        FaceDetectActivity camera = Robolectric.buildActivity(FaceDetectActivity.class, toCamera).setup().get();

        // The camera stand-in's frames pass the face stage, the colours play, the video is
        // recorded and the face data packed; then the upload screen opens.
        FaceTestSupport.waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent toUpload = shadowOf(camera).getNextStartedActivity();
        Activity upload = Robolectric.buildActivity(
                Class.forName(toUpload.getComponent().getClassName()).asSubclass(Activity.class), toUpload).setup().get();
        FaceTestSupport.waitFor(() -> shadowOf(upload).peekNextStartedActivity() != null);
        Intent toResult = shadowOf(upload).getNextStartedActivity();
        Activity result = Robolectric.buildActivity(FaceDetectResultActivity.class, toResult).setup().get();
        assertEquals("认证成功", ((TextView) result.findViewById(R.id.tv_result_tip)).getText().toString());
        result.onBackPressed();

        // The pass travels back through each screen to the caller's callback.
        shadowOf(upload).receiveResult(toResult, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        shadowOf(camera).receiveResult(toUpload, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        shadowOf(entry).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(1, results.get(0)[0]);
        assertTrue((Boolean) results.get(0)[1]);
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void afterAPauseOnlyTheNewDetectorTakesCameraFrames() throws Exception {
        server.addUser("game-token", "张三", "110101199001011234");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        SDKEntryActivity entry = startEntry("game-token");
        entry.findViewById(R.id.iv_check).performClick();
        entry.findViewById(R.id.tv_identify).performClick();
        FaceTestSupport.waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);
        ActivityController<FaceDetectActivity> camera = Robolectric.buildActivity(FaceDetectActivity.class,
                shadowOf(entry).getNextStartedActivity()).setup();
        FaceDetectActivity activity = camera.get();
        FaceTestSupport.waitFor(() -> helperOf(activity) != null);

        // The pause releases the detector; the resumed run builds a new one.
        camera.pause();
        FaceTestSupport.waitFor(() -> helperOf(activity) == null);
        camera.resume();
        FaceTestSupport.waitFor(() -> helperOf(activity) != null);
        List<?> processors = (List<?>) field(field(field(activity, "mMediaRecord"), "mCameraView"), "processors");
        assertEquals(1, processors.size());
        assertTrue(processors.contains(helperOf(activity)));
    }

    private static Object helperOf(FaceDetectActivity activity) {
        try {
            return field(activity, "mFaceRecognizeHelper");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theUploadChannelRefusesACertificateThatDoesNotNameItsHost() throws Exception {
        // localhost is this machine too, but the stand-in's certificate does not name it.
        NioEventLoopGroup group = new NioEventLoopGroup(1);
        try {
            Channel channel = new Bootstrap().group(group).channel(NioSocketChannel.class)
                    .handler(new HttpsChannelInitializer("localhost", 443)).connect("localhost", 443).sync().channel();
            // The failed handshake closes the channel; an accepted one would keep it open.
            assertTrue(channel.closeFuture().await(5, TimeUnit.SECONDS));
        } finally {
            group.shutdownGracefully();
        }
    }

    @Test
    public void aUserWithoutRealNameEndsWith1500AndBackWith1402() throws Exception {
        server.addUser("no-id", "李四", "");
        SDKEntryActivity entry = startEntry("no-id");
        FaceTestSupport.waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent shown = shadowOf(entry).getNextStartedActivity();
        assertEquals(FaceDetectResultActivity.class.getName(), shown.getComponent().getClassName());
        Activity result = Robolectric.buildActivity(FaceDetectResultActivity.class, shown).setup().get();
        result.findViewById(R.id.tv_confirm).performClick();
        shadowOf(entry).receiveResult(shown, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        assertEquals(1, results.size());
        assertEquals(1500, results.get(0)[0]);
        assertFalse((Boolean) results.get(0)[1]);
        assertTrue(entry.isFinishing());

        SDKEntryActivity again = startEntry("no-id");
        again.onBackPressed();
        assertEquals(1402, results.get(1)[0]);
    }

    @Test
    public void anUnknownTokenIsAServerErrorOnTheResultScreen() throws Exception {
        SDKEntryActivity entry = startEntry("stranger");
        FaceTestSupport.waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent shown = shadowOf(entry).getNextStartedActivity();
        Activity result = Robolectric.buildActivity(FaceDetectResultActivity.class, shown).setup().get();
        assertEquals("非法操作", ((TextView) result.findViewById(R.id.tv_result_tip)).getText().toString());
        result.onBackPressed();
        assertEquals(1301, shadowOf(result).getResultCode());
    }

    @Test
    public void theMaxHeightLayoutKeepsItsLimitInAScrollingParent() {
        Application app = RuntimeEnvironment.getApplication();
        GlFaceDetectMaxHeightFrameLayout layout = new GlFaceDetectMaxHeightFrameLayout(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.maxHeight, "100px").build());
        View child = new View(app);
        child.setMinimumHeight(300);
        layout.addView(child);
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(100, layout.getMeasuredHeight());
    }
}
