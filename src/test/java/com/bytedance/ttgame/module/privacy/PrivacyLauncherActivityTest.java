package com.bytedance.ttgame.module.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.R;
import com.valtetor.cloud.game.service.MCGDownloadService;
import com.valtetor.cloud.game.widget.ProtocolDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = MicroApp.class)
public class PrivacyLauncherActivityTest {

    private MCGDownloadService downloadService;

    @Before
    public void fresh() {
        SPUtils.getInstance().clear();
        // Robolectric binds a service only to the binder a test names: the service itself here.
        downloadService = Robolectric.buildService(MCGDownloadService.class).create().get();
        shadowOf(MicroApp.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(MicroApp.getInstance(), MCGDownloadService.class), downloadService.onBind(null));
    }

    private static PrivacyLauncherActivity launch() {
        ActivityController<PrivacyLauncherActivity> controller = Robolectric.buildActivity(PrivacyLauncherActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void firstLaunchAsksForConsentAndAgreeStartsTheGame() {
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
    }

    @Test
    public void declineLeaves() {
        PrivacyLauncherActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_button1).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean("sp_user_agree_protocol"));
    }

    @Test
    public void secondLaunchGoesStraightToPlay() {
        SPUtils.getInstance().put("sp_user_agree_protocol", true);
        PrivacyLauncherActivity activity = launch();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProtocolDialog);
        assertTrue(activity.presenter.isLoading());
    }
}
