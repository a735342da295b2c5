package com.valtetor.cloud.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.blankj.utilcode.util.SPUtils;
import com.bytedance.ttgame.module.privacy.PrivacyLauncherActivity;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.business.HmcpRequest;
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

import java.time.Duration;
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
        assertEquals(1, service.received().stream().filter(m -> m.contains("setanswer")).count());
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
}
