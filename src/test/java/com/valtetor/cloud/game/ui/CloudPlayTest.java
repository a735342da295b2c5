package com.valtetor.cloud.game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.bytedance.ttgame.module.privacy.PrivacyLauncherActivity;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;
import com.privilin.hmcp.standin.CloudPlayService;
import com.privilin.hmcp.widgets.AbsIjkVideoView;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.R;
import com.valtetor.cloud.game.service.MCGDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * A cloud play from the launcher, through the screen's own video view, against the cloud-play
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MicroApp.class)
public class CloudPlayTest {

    private CloudPlayService service;
    private ActivityController<PrivacyLauncherActivity> controller;
    private PrivacyLauncherActivity activity;
    private MCGDownloadService downloadService;

    @Before
    public void setUp() throws Exception {
        service = new CloudPlayService();
        service.addResolution("1", "HD", "1280x720", "4000000");
        HmcpRequest.sServiceUrl = service.baseUrl() + "/api";
        HmcpManager.INIT_SUCCESS = false;
        SPUtils.getInstance().clear();
        downloadService = Robolectric.buildService(MCGDownloadService.class).create().get();
        shadowOf(MicroApp.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(MicroApp.getInstance(), MCGDownloadService.class), downloadService.onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        downloadService.onDestroy();
        service.stop();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(service.received().toString(), condition.getAsBoolean());
    }

    /** Starts the launcher, agrees to the privacy terms and waits for the "ready to play" prompt. */
    private void untilReady() throws Exception {
        controller = Robolectric.buildActivity(PrivacyLauncherActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_button2).performClick();
        waitFor(() -> activity.presenter.isStarted());
    }

    /** The text of the last toast shown. */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    private void start() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_state_one).performClick();
        waitFor(() -> activity.presenter.isPlaying());
    }

    @Test
    public void theStreamStartsWhenThePlayerTapsStart() throws Exception {
        untilReady();
        // the instance is given and its stream's address is known; the stream is not asked for
        assertEquals(1, activity.videoView.getVideoView().curConnectState);

        start();
        waitFor(() -> activity.findViewById(R.id.iv_bg).getVisibility() == View.GONE);
        // the answer travels to the service on its own socket, maybe after the first frame
        waitFor(() -> service.received().stream().filter(m -> m.contains("setanswer")).count() == 1);
    }

    @Test
    public void theInstancesKeyboardRequestOpensTheKeyboardAndTypedTextGoesToTheInstance() throws Exception {
        untilReady();
        start();
        waitFor(() -> service.sessions().stream().anyMatch(session -> session.path.startsWith("/input")));
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        service.sendToInput(AbsIjkVideoView.INPUT_START_IME);
        waitFor(() -> shadowOf(imm).isSoftInputVisible());

        // the keyboard types into the view that has the focus
        View focused = activity.getWindow().getDecorView().findFocus();
        assertTrue(focused.onCheckIsTextEditor());
        focused.onCreateInputConnection(new EditorInfo()).commitText("hi 你好", 1);
        waitFor(() -> service.received().contains("text:hi 你好"));
    }

    @Test
    public void aScreenCaptureTheGameAsksToSaveIsSavedAndThePlayerIsTold() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        shadowOf(MicroApp.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] capture = new byte[5000];
        new Random(3).nextBytes(capture);
        service.putFile("Pictures/Screenshots/cap-1.png", capture);
        untilReady();
        start();

        service.sendToApp("{\"action\":\"screenCap\",\"data\":\"cap-1.png\"}");
        waitFor(() -> activity.getString(R.string.mcg_screen_cap_saved).equals(toast()));
        assertArrayEquals(capture, Files.readAllBytes(new File(InnerCloudFile.DOWNLOAD_DEFAULT_PATH, "cap-1.png").toPath()));

        // a capture the instance does not have
        service.sendToApp("{\"action\":\"screenCap\",\"data\":\"cap-2.png\"}");
        waitFor(() -> activity.getString(R.string.mcg_screen_cap_failed).equals(toast()));
    }

    @Test
    public void theServicesDnsTakeOverFindsTheRtmpStreamsHost() throws Exception {
        service.setStreamType("RTMP");
        // a host only the service's own lookup knows
        service.setStreamHost("stream.cloud.invalid");
        service.addHost("stream.cloud.invalid", "127.0.0.1");
        service.takeOverDns(100);
        untilReady();
        start();

        assertTrue(service.streamRequests().stream().anyMatch(path -> path.startsWith("/stream/video")));
        assertTrue(service.requests().stream().anyMatch(r -> r.getIntValue("action") == 307
                && r.getJSONArray("hostList").contains("stream.cloud.invalid")));
    }

    @Test
    public void aServiceThatDidNotGiveOutThePlayResolvesNoHostForIt() throws Exception {
        service.setStreamType("RTMP");
        service.setStreamHost("stream.cloud.invalid");
        service.takeOverDns(100);
        untilReady();
        // the requests go to a service that knows the host but gave out no play, as one started afresh
        CloudPlayService other = new CloudPlayService();
        other.addHost("stream.cloud.invalid", "127.0.0.1");
        HmcpRequest.sServiceUrl = other.baseUrl() + "/api";
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_state_one).performClick();

            // the host is not found, so the stream is not reached and the client asks for the instance again
            waitFor(() -> other.requests().stream().anyMatch(r -> r.getIntValue("action") == 211));
            assertEquals(307, other.requests().get(0).getIntValue("action"));
            assertTrue(service.streamRequests().isEmpty());
        } finally {
            other.stop();
        }
    }
}
