package com.netease.neox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.CCMsgSdk.CCMsgSdk;
import com.netease.dtws0mobilecfs.GameClient;
import com.netease.push.utils.NotifyMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

/** The engine's calls into the plugins it looks up by name on the running game client. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.netease.neox"}, shadows = {EngineHost.NativeActivityShadow.class,
        EngineHost.NeoXClientShadow.class, EngineHost.PluginMediaShadow.class,
        EngineHost.PluginNGPushShadow.class, EngineHost.CCPlayerShadow.class})
public class PluginsTest {
    private GameClient game;

    @Before
    public void setUp() {
        EngineHost.CALLS.clear();
        game = Robolectric.buildActivity(GameClient.class).setup().get();
    }

    @Test
    public void mediaPicksAVideoAndReportsThePath() {
        PluginMedia media = (PluginMedia) game.getPlugin("media");
        assertTrue(media.pickVideo());
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // the picker answers through the activity, as the framework does
        game.onActivityResult(Math.abs(-624728435), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/clip.mp4"))));
        game.onActivityResult(Math.abs(-624728435), Activity.RESULT_CANCELED, null);
        assertEquals("[NativeOnResume, nativeOnPickVideoSucceeded:/sdcard/clip.mp4, nativeOnPickVideoCancelled]", EngineHost.CALLS.toString());
        media.saveAlbum(new File(game.getFilesDir(), "missing.mp4").getPath());
        assertTrue(EngineHost.CALLS.get(3).endsWith("missing.mp4:false"));
    }

    @Test
    public void capturedVideoIsLimitedToTheGivenDurationInSeconds() {
        PluginMedia media = (PluginMedia) game.getPlugin("media");
        assertTrue(media.captureVideo(1, 15000, 0));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.getAction());
        assertEquals(15, started.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
    }

    @Test
    public void camcaptureOpensTheFrontCameraAndCloses() throws Exception {
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics sc = (ShadowCameraCharacteristics) org.robolectric.shadow.api.Shadow.extract(front);
        sc.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        sc.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        shadowOf((CameraManager) game.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PluginCamcapture cam = (PluginCamcapture) game.getPlugin("camcapture");
        HWCamera camera = cam.openCamera(1, 7);
        assertNotNull(camera);
        ShadowLooper.idleMainLooper();
        assertTrue(camera.isPreviewReady());
        assertEquals(IHWCamera.FACING_FRONT, camera.getFacing());
        cam.destroyCamera(camera);
        assertNull(camera.lockBuffer());
    }

    @Test
    public void liveStreamNeedsLoginThenReportsTheFirstFrame() {
        PluginMelteFen live = (PluginMelteFen) game.getPlugin("meltefen");
        CCPlayer player = live.createCCPlayer();
        player.setHandle(5);
        player.playLive("rtmp://127.0.0.1/live/1");
        player.login("cc-src", "", "");
        player.playLive("rtmp://127.0.0.1/live/1");
        assertTrue(EngineHost.CALLS.contains("nativeOnError:5"));
        assertTrue(EngineHost.CALLS.contains("nativeOnVideoReady:5"));
        assertEquals(0, live.controlMsg("room-1", 1));
        CCMsgSdk.shareInstance().post("hello");
        assertArrayEquals(new String[]{"hello"}, live.fetchMsg());
        assertNull(live.fetchMsg());
        live.destroyCCPlayer(player);
    }

    @Test
    public void aVideoPlayedAfterAStopIsReportedReadyAgain() {
        PluginMelteFen live = (PluginMelteFen) game.getPlugin("meltefen");
        CCPlayer player = live.createCCPlayer();
        player.setHandle(5);
        player.playVOD("http://127.0.0.1/vod/1.mp4");
        player.stop();
        player.playVOD("http://127.0.0.1/vod/2.mp4");
        assertEquals(2, EngineHost.CALLS.stream().filter("nativeOnVideoReady:5"::equals).count());
        live.destroyCCPlayer(player);
    }

    @Test
    public void pushTokenAlarmAndNotificationTap() {
        PluginNGPush push = (PluginNGPush) game.getPlugin("ngpush");
        assertNull(push.getPushToken());
        push.startNGPush();
        assertNotNull(push.getPushToken());
        push.newNotification("daily", "Title", "Come back", "");
        push.setOnceLater("daily", 60);
        push.startNotification("daily");
        AlarmManager am = (AlarmManager) game.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
        Intent tap = new Intent();
        new NotifyMessage("Title", "Come back", "", "daily", null).putTo(tap);
        game.onNewIntent(tap);
        assertTrue(EngineHost.CALLS.contains("NativeOnNotification:Title:Come back"));
    }

    @Test
    public void lastCrashGetsTheGameLogBeforeItIsPosted() throws Exception {
        File log = new File(game.getExternalDataDirectory(), "log.txt");
        log.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(log)) {
            w.write("engine log");
        }
        File dump = new File(game.getFilesDir(), "crashhunter");
        dump.mkdirs();
        new File(dump, "crash.dmp").createNewFile();
        new File(dump, "posted").delete();
        // the next start of the game finds the dump of the crash
        GameClient next = Robolectric.buildActivity(GameClient.class).setup().get();
        assertTrue(new File(dump, "prelog.txt.other").exists());
        next.finish();
    }
}
