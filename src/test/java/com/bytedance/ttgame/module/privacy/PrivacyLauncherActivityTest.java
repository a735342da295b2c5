package com.bytedance.ttgame.module.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.res.Resources;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.standin.CloudPlayService;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.R;
import com.valtetor.cloud.game.service.MCGDownloadService;
import com.valtetor.cloud.game.widget.CommonDialog;
import com.valtetor.cloud.game.widget.ProtocolDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = MicroApp.class)
public class PrivacyLauncherActivityTest {

    private MCGDownloadService downloadService;
    private CloudPlayService cloudService;
    private ActivityController<PrivacyLauncherActivity> controller;

    @Before
    public void fresh() throws Exception {
        cloudService = new CloudPlayService();
        HmcpRequest.sServiceUrl = cloudService.baseUrl() + "/api";
        HmcpManager.INIT_SUCCESS = false;
        SPUtils.getInstance().clear();
        // Robolectric binds a service only to the binder a test names: the service itself here.
        downloadService = Robolectric.buildService(MCGDownloadService.class).create().get();
        shadowOf(MicroApp.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(MicroApp.getInstance(), MCGDownloadService.class), downloadService.onBind(null));
    }

    @After
    public void stop() throws Exception {
        cloudService.stop();
        // Robolectric keeps what a test leaves running: screen and service stop listening to events.
        controller.pause().stop().destroy();
        downloadService.onDestroy();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private PrivacyLauncherActivity launch() {
        controller = Robolectric.buildActivity(PrivacyLauncherActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void firstLaunchAsksForConsentAndAgreeStartsTheGame() throws Exception {
        PrivacyLauncherActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProtocolDialog);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tv_button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SPUtils.getInstance().getBoolean("sp_user_agree_protocol"));
        assertNotNull(MicroApp.getInstance().getAndroidId());
        assertEquals(MCGDownloadService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.presenter.isLoading());

        // The service queues the game, then the instance is ready: the prompt starts the stream.
        waitFor(() -> activity.presenter.isStarted());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_state_one).performClick();
        waitFor(() -> activity.presenter.isPlaying());
        assertFalse(HmcpManager.getInstance().getCloudId().isEmpty());
    }

    /** A build whose privacy dialog has no protocols to list. */
    public static class NoProtocolsApp extends MicroApp {
        @Override
        public Resources getResources() {
            Resources res = super.getResources();
            return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                @Override
                public String[] getStringArray(int id) {
                    return id == R.array.mcg_protocol_names ? new String[0] : super.getStringArray(id);
                }
            };
        }
    }

    @Test
    @Config(application = NoProtocolsApp.class)
    public void noProtocolsAgreesWithoutLeavingTheDialogUp() {
        PrivacyLauncherActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog instanceof ProtocolDialog && dialog.isShowing());
        assertTrue(SPUtils.getInstance().getBoolean("sp_user_agree_protocol"));
        assertTrue(activity.presenter.isLoading());
    }

    @Test
    public void declineLeaves() {
        PrivacyLauncherActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_button1).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean("sp_user_agree_protocol"));
    }

    @Test
    public void serviceDownShowsTheErrorAndRetryPlaysOnceItIsBack() throws Exception {
        SPUtils.getInstance().put("sp_user_agree_protocol", true);
        cloudService.stop();
        PrivacyLauncherActivity activity = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.presenter.isLoading());

        cloudService = new CloudPlayService();
        HmcpRequest.sServiceUrl = cloudService.baseUrl() + "/api";
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitFor(() -> activity.presenter.isStarted());
    }

    @Test
    public void secondLaunchGoesStraightToPlay() throws Exception {
        SPUtils.getInstance().put("sp_user_agree_protocol", true);
        PrivacyLauncherActivity activity = launch();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProtocolDialog);
        assertTrue(activity.presenter.isLoading());
        waitFor(() -> activity.presenter.isStarted());
    }
}
