package com.valtetor.cloud.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.blankj.utilcode.util.EncryptUtils;
import com.valtetor.cloud.game.TestFileServer;
import com.valtetor.hotfix.PatchManager;
import org.robolectric.shadows.ShadowStatFs;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import static org.junit.Assert.assertArrayEquals;
import android.app.Activity;
import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.valtetor.cloud.game.mvp.model.config.GameConfig;
import com.valtetor.cloud.game.widget.ExitDialog;
import org.robolectric.RuntimeEnvironment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.SPUtils;
import com.bytedance.ttgame.module.privacy.PrivacyLauncherActivity;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.standin.CloudPlayService;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.R;
import com.valtetor.cloud.game.service.MCGDownloadService;
import com.valtetor.cloud.game.service.MCGDownloadServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import lib.common.android.util.EventReporter;

@RunWith(RobolectricTestRunner.class)
@Config(application = MicroApp.class)
public class CloudGameActivityTest {

    private CloudPlayService cloudService;
    private MCGDownloadService downloadService;
    private ActivityController<PrivacyLauncherActivity> controller;
    private PrivacyLauncherActivity activity;
    private RecordingVideoView video;

    @Before
    public void play() throws Exception {
        cloudService = new CloudPlayService();
        HmcpRequest.sServiceUrl = cloudService.baseUrl() + "/api";
        // the service's settings for the game, handed over at sign-in
        JSONObject promotion = new JSONObject();
        promotion.put("promotionType", "2");
        promotion.put("contentMainUrl", "http://127.0.0.1:1/promotion");
        promotion.put("webPromotionScreen", "1");
        cloudService.setAppConfig(new JSONObject().fluentPut("promotion", promotion));
        HmcpManager.INIT_SUCCESS = false;
        SPUtils.getInstance().clear();
        downloadService = Robolectric.buildService(MCGDownloadService.class).create().get();
        shadowOf(MicroApp.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(MicroApp.getInstance(), MCGDownloadService.class), downloadService.onBind(null));
        controller = Robolectric.buildActivity(PrivacyLauncherActivity.class).setup();
        activity = controller.get();
        idle();
        // The session plays through a recording video view from here on.
        video = new RecordingVideoView(activity);
        ((ViewGroup) activity.videoView.getParent()).addView(video, 0);
        activity.videoView = video;
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_button2).performClick();
        for (int i = 0; i < 200 && video.played == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(video.played);
        HmcpManager.getInstance().setCloudId("cid-1");
        cloud().onPlayStatus(Constants.STATUS_START_PLAY, 0, "");
        idle();
    }

    @After
    public void reset() throws Exception {
        PayTask.resultStatus = "6001";
        HmcpManager.getInstance().setCloudId("");
        cloudService.stop();
        GameConfig.getInstance().update(new JSONObject().fluentPut("promotion", null));
        // Dialogs a test leaves showing would otherwise be dismissed by the next test's prompt.
        for (Dialog left : ShadowDialog.getShownDialogs()) {
            if (left.isShowing()) {
                left.dismiss();
            }
        }
        // Robolectric keeps what a test leaves running: screen and service stop listening to events.
        controller.pause().stop().destroy();
        downloadService.onDestroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private com.privilin.hmcp.listeners.HmcpPlayerListener cloud() {
        return video.listener;
    }

    private void request(String payload) {
        Message message = new Message();
        message.payload = payload;
        cloud().onMessage(message);
    }

    private JSONObject lastSentPayInfo() {
        List<String> sent = video.sent;
        return JSON.parseObject(sent.get(sent.size() - 1)).getJSONObject("payInfo");
    }

    @Test
    public void readyGamePromptsAndPlays() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_state_one).performClick();
        idle();
        assertTrue(video.startPlayCalled);

        cloud().onPlayStatus(Constants.STATUS_FIRST_FRAME_ARRIVAL, 0, "");
        idle();
        assertTrue(activity.presenter.isPlaying());
        assertEquals("cid-1", MicroApp.getInstance().getCid());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_bg).getVisibility());
    }

    @Test
    public void alipayOrderIsPaidThroughTheStandInAndTheResultGoesBack() throws Exception {
        request("{\"action\":\"pay\",\"payInfo\":{\"m\":\"payAli\",\"order\":\"order-1\"}}");
        for (int i = 0; i < 100 && video.sent.isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(12, lastSentPayInfo().getIntValue("result"));

        PayTask.resultStatus = "9000";
        request("{\"action\":\"pay\",\"payInfo\":{\"m\":\"payAli\",\"order\":\"order-2\"}}");
        int before = video.sent.size();
        for (int i = 0; i < 100 && video.sent.size() == before; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(0, lastSentPayInfo().getIntValue("result"));
    }

    @Test
    public void h5PayOpensThePayPageAndReportsBack() {
        request("{\"action\":\"pay\",\"payInfo\":{\"m\":\"payH5\",\"url\":\"http://127.0.0.1:1/pay\"}}");
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MicroClientPayH5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/pay", page.getStringExtra("url"));

        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, null);
        idle();
        assertEquals("payH5", lastSentPayInfo().getString("m"));
        assertEquals(10, lastSentPayInfo().getIntValue("result"));
    }

    @Test
    public void payWithoutOrderAnswersAnError() {
        request("{\"action\":\"pay\",\"payInfo\":{\"m\":\"payAli\"}}");
        idle();
        assertEquals(13, lastSentPayInfo().getIntValue("result"));
    }

    @Test
    public void onHookFromThePanelKeepsTheGameAndShowsTheNotice() {
        activity.findViewById(R.id.rl_show).performClick();
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        View content = panel.getContentView();
        content.findViewById(R.id.scvHooking).performClick();
        ViewGroup rows = content.findViewById(R.id.llOnHook);
        TextView thirtyMinutes = (TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
        assertEquals("30分钟", thirtyMinutes.getText().toString());

        thirtyMinutes.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_hook_notice).getVisibility());
        assertEquals("cid-1", GameConfig.getInstance().getHookingCid());
        JSONObject hook = JSON.parseObject(video.instanceMessages.get(video.instanceMessages.size() - 1));
        assertEquals(30 * 60 * 1000L, hook.getLongValue("time"));
    }

    @Test
    public void clipboardGoesBothWays() {
        request("{\"action\":\"clipboard\",\"data\":\"[{\\\"itemType\\\":\\\"text/plain\\\",\\\"itemData\\\":\\\"from cloud\\\"}]\"}");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("from cloud", cm.getPrimaryClip().getItemAt(0).getText().toString());

        cm.setPrimaryClip(ClipData.newPlainText("", "from phone"));
        idle();
        String last = video.sent.get(video.sent.size() - 1);
        assertEquals("from phone", JSON.parseObject(last).getJSONArray("data").getJSONObject(0).getString("itemData"));
    }

    private void grantLocationAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void payResultThatFailsToSendIsRetriedOnce() {
        video.failingSends = 5;
        int before = video.sent.size();
        request("{\"action\":\"pay\",\"payInfo\":{\"m\":\"payAli\"}}");
        idle();
        assertEquals(2, video.sent.size() - before);
        assertEquals(13, lastSentPayInfo().getIntValue("result"));
    }

    @Test
    public void phonePlainTextReachesTheGameAsIs() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("", "a < b & c"));
        idle();
        String last = video.sent.get(video.sent.size() - 1);
        assertEquals("a < b & c", JSON.parseObject(last).getJSONArray("data").getJSONObject(0).getString("itemData"));
    }

    @Test
    public void gpsPromptConfirmedWithoutPermissionLetsTheGameAskAgain() {
        request("{\"action\":\"gps\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        idle();
        assertFalse(activity.isRequestingGps);

        grantLocationAt(30.5, 114.25);
        request("{\"action\":\"gps\"}");
        assertEquals(30.5, JSON.parseObject(video.sent.get(video.sent.size() - 1)).getDoubleValue("latitude"), 0.001);
    }

    @Test
    public void gpsRequestSendsTheLastLocation() {
        grantLocationAt(30.5, 114.25);

        request("{\"action\":\"gps\"}");
        JSONObject gps = JSON.parseObject(video.sent.get(video.sent.size() - 1));
        assertEquals(114.25, gps.getDoubleValue("longitude"), 0.001);
        assertEquals(30.5, gps.getDoubleValue("latitude"), 0.001);
    }

    @Test
    public void theStreamsLatencyReachesTheStatsAndShowsRedWhenHigh() {
        VideoDelayInfo lagging = new VideoDelayInfo();
        lagging.setNetDelay(120);
        video.delayInfo = lagging;
        cloud().onPlayStatus(Constants.STATUS_FIRST_FRAME_ARRIVAL, 0, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        TextView delay = activity.findViewById(R.id.rtv_delay);
        assertEquals(activity.getString(R.string.delay, "120"), delay.getText().toString());
        assertEquals(ColorUtils.getColor(R.color.C_F45454), delay.getCurrentTextColor());
    }

    @Test
    public void backAsksThenExits() {
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog);
        exit.findViewById(R.id.tv_btn_state_one).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void multiOpenStartsAnotherSession() {
        CloudGameActivity.start(activity, "", "1");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloudGameActivity.class.getName(), next.getComponent().getClassName());
        String first = GameConfig.getInstance().getCurrentUid();

        ActivityController<CloudGameActivity> second = Robolectric.buildActivity(CloudGameActivity.class, next).setup();
        idle();
        assertFalse(first.equals(GameConfig.getInstance().getCurrentUid()));
        second.pause().stop().destroy();
    }

    /** The game plays and, after the configured delay, the full game downloads from url. */
    private void startTheDownload(byte[] apk, String url, boolean patch) {
        JSONObject values = new JSONObject();
        values.put("downloadUrl", url);
        values.put("apkSize", apk.length);
        values.put("md5", EncryptUtils.encryptMD5ToString(apk));
        values.put("patchUpdate", patch);
        GameConfig.getInstance().update(values);
        ShadowStatFs.registerStats(MicroApp.getInstance().getFilesDir(), 100_000, 50_000, 50_000);
        cloud().onPlayStatus(Constants.STATUS_FIRST_FRAME_ARRIVAL, 0, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(GameConfig.getInstance().getDownloadDelay() + 1));
    }

    private void downloadTheGame(byte[] apk, TestFileServer server, boolean patch) throws Exception {
        startTheDownload(apk, server.url("full.apk"), patch);
        for (int i = 0; i < 200 && !MicroApp.getInstance().isDownloadComplete(); i++) {
            Thread.sleep(50);
            idle();
        }
        // The service posts the 100 % event to the screen right after it marks the download complete.
        Thread.sleep(50);
        idle();
        assertTrue(MicroApp.getInstance().isDownloadComplete());
    }

    @Test
    public void downloadedGameIsOfferedForInstall() throws Exception {
        byte[] apk = new byte[200_000];
        apk[3] = 9;
        TestFileServer.forgetFileProviderRoots();
        try (TestFileServer server = new TestFileServer("full.apk", apk)) {
            downloadTheGame(apk, server, false);
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();

            Intent install = shadowOf(MicroApp.getInstance()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        }
    }

    @Test
    public void downloadedPatchIsApplied() throws Exception {
        byte[] patch = new byte[100_000];
        patch[5] = 1;
        try (TestFileServer server = new TestFileServer("full.apk", patch)) {
            downloadTheGame(patch, server, true);
            for (int i = 0; i < 100 && MicroApp.getInstance().getApplyState() != 2; i++) {
                Thread.sleep(20);
            }
            assertEquals(2, MicroApp.getInstance().getApplyState());
            File applied = PatchManager.getInstance().getInstalledPatch(MicroApp.getInstance());
            assertArrayEquals(patch, Files.readAllBytes(applied.toPath()));
        } finally {
            JSONObject values = new JSONObject();
            values.put("patchUpdate", false);
            GameConfig.getInstance().update(values);
        }
    }

    @Test
    public void theServicesWebPromotionOpensThePromotionPage() {
        activity.findViewById(R.id.iv_promote).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(MicroClientWebViewActivity.class.getName(), page.getComponent().getClassName());

        MicroClientWebViewActivity web = Robolectric.buildActivity(MicroClientWebViewActivity.class, page).setup().get();
        assertEquals("http://127.0.0.1:1/promotion", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void whileTheGamePlaysTheDownloadFollowsTheLatencyAndExitShowsHowFarItGot() throws Exception {
        VideoDelayInfo lagging = new VideoDelayInfo();
        lagging.setNetDelay(120);
        video.delayInfo = lagging;
        byte[] apk = new byte[400_000];
        cloudService.putFile("full.apk", apk);
        cloudService.setFileBytesPerSecond(40_000);
        MCGDownloadServiceTest.Screen screen = new MCGDownloadServiceTest.Screen();
        EventReporter.register(screen);
        try {
            startTheDownload(apk, cloudService.baseUrl() + "/files/full.apk", false);
            for (int i = 0; i < 200 && (screen.progress.isEmpty() || screen.progress.get(screen.progress.size() - 1) == 0); i++) {
                Thread.sleep(20);
                idle();
            }

            assertEquals(120, downloadService.lastPing);
            activity.onBackPressed();
            TextView downloaded = ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg_state);
            assertNotEquals(activity.getString(R.string.notice_downloading, "0%"), downloaded.getText().toString());
        } finally {
            EventReporter.unregister(screen);
            downloadService.pauseDownloadManager();
        }
    }

    @Test
    public void thePanelBeforeTheDownloadSaysNothingOfAnInstall() {
        activity.findViewById(R.id.rl_show).performClick();
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = panel.getContentView();
        assertEquals(View.GONE, content.findViewById(R.id.flDownloadComplete).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.tvHasInstall).getVisibility());
        assertFalse(((TextView) content.findViewById(R.id.tvNetworkTitle)).getText().toString().contains("%"));
        panel.dismiss();
    }
}
