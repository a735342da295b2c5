package com.netease.ccrlsdk.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.newlive.StreamHost;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.LiveStandInsTest;
import com.netease.ccrlsdk.live.activity.LiveEndActivity;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingFloatWindowView;
import com.netease.dtws0mobilecfs.GameClient;
import com.netease.neox.EngineHost;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;

import meltefen.ChatMessage;
import meltefen.ResourceHelper;
import meltefen.ScreenCaptureManager;
import meltefen.UserInfoController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

/**
 * Starting a screen live from the setting screen's start button: the open-live chain checks the
 * title with the word filter, gets the game's default room over the link, binds the record
 * service and enters the room; its last step has the room controller start the push engine with
 * the capture grant, and the floating live window goes up.
 */
@Config(instrumentedPackages = {"com.netease.cc.newlive"},
        shadows = {StreamHost.GlobalShadow.class, StreamHost.VLinkShadow.class, StreamHost.StreamShadow.class})
public class RecordServiceTest extends LiveStandInsTest {
    private ServiceController<CCRecordLiveService> service;
    private ActivityController<GameClient> game;

    @Before
    public void setUp() {
        ScreenCaptureManager.INSTANCE.resultData = null;
        ScreenCaptureManager.INSTANCE.mediaProjection = null;
        StreamHost.CALLS.clear();
    }

    @After
    public void tearDown() {
        // Before the stand-ins stop (LiveStandInsTest): delivered events first, then the service and its window.
        shadowOf(answers).unPause();
        shadowOf(Looper.getMainLooper()).idle();
        if (service != null) {
            service.unbind().destroy();
        }
        ResourceHelper.removeFloatWindow(RuntimeEnvironment.getApplication(), true);
        if (game != null) {
            game.pause().stop().destroy();
        }
    }

    /** A ticket-logged-in, verified player presses start on the setting screen and grants the capture. */
    private Application startLive() throws Exception {
        LiveSDKInitConfig config = new LiveSDKInitConfig();
        config.gameName = "Ocean Tale";
        // The game hands its login ticket: the SDK's start-up logs in with it once linked.
        Application app = init(config, "ticket-7");
        return pressStart(app, () -> CCRecordLiveSDKMgr.getInstance().controllSDK("{\"func\":\"openSDK\"}"));
    }

    /** Once logged in, a verified player opens the SDK, presses start and grants the capture. */
    private Application pressStart(Application app, Runnable openSdk) throws Exception {
        // Logged in once the game hears so (an earlier test's login may still be on record).
        idleUntil(() -> events.toString().contains("onLoginCallBack"));
        // A real-name verified player who allowed the overlay and the mic.
        RealNameConfig.setAuthStatus(2);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        openSdk.run();
        LiveSettingActivity screen = Robolectric.buildActivity(LiveSettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.btn_start_live).performClick();

        // The screen-capture grant, answered as the system dialog would.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertNotNull(asked);
        IMediaProjection grant = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> null);
        Binder token = new Binder();
        token.attachInterface(grant, IMediaProjection.class.getName());
        Intent granted = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, granted);

        idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent bound = shadowOf(app).getNextStartedService();
        assertNotNull(bound);
        service = Robolectric.buildService(CCRecordLiveService.class, bound).create().bind();
        idleUntil(() -> StreamHost.CALLS.contains("start"));
        return app;
    }

    /** The game's event that the live started (openLiveEvent, state 1), once it came. */
    private boolean liveStarted() {
        synchronized (events) {
            return events.stream().anyMatch(e -> e.contains("\"openLiveEvent\"") && e.contains("\"state\":\"1\""));
        }
    }

    @Test
    public void startButtonRunsTheChainToTheEngineAndShowsTheLiveWindow() throws Exception {
        startLive();
        // the engine connected to its push address, which the live's start request (513/22) names; the game hears the live started
        idleUntil(this::liveStarted);
        assertTrue(events.toString(), liveStarted());
        assertTrue(server.received.containsAll(Arrays.asList("9/17", "512/1", "6144/15", "517/26", "513/22")));
        assertEquals(1000, LiveInfoManager.getInstance().lastFansNum);
        assertTrue(StreamHost.CALLS.toString(), StreamHost.CALLS.contains("start"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ResourceHelper.isFloatWindowShowing());
        ListView chat = ResourceHelper.floatWindowView.findViewById(R.id.listview_toolbar_chat);
        assertEquals(16, ((ChatMessage) chat.getAdapter().getItem(0)).type);
    }

    @Test
    public void theAnchorOpensTheMenuOverTheOpenChatListAndTheNextTapClosesIt() throws Exception {
        startLive();
        idleUntil(() -> liveStarted() && ResourceHelper.isFloatWindowShowing());
        LivingFloatWindowView window = ResourceHelper.floatWindowView;
        window.findViewById(R.id.btn_toolbar_chat_fold).performClick();
        Rect anchor = new Rect();
        window.anchorImage.getHitRect(anchor);
        LivingFloatWindowView.handleTap(window, anchor.centerX(), anchor.centerY());
        assertEquals(View.VISIBLE, window.menuLayout.getVisibility());
        LivingFloatWindowView.handleTap(window, anchor.centerX(), anchor.centerY());
        assertEquals(View.GONE, window.menuLayout.getVisibility());
    }

    private static JSONObject live(String func) throws Exception {
        return new JSONObject().put("methodId", "ccVideoLiveConvertor").put("channel", "cc_broadcast_live").put("func", func);
    }

    @Test
    @Config(instrumentedPackages = {"com.netease.neox"}, shadows = {EngineHost.NativeActivityShadow.class,
            EngineHost.NeoXClientShadow.class, EngineHost.PluginMediaShadow.class,
            EngineHost.PluginNGPushShadow.class, EngineHost.CCPlayerShadow.class})
    public void theGameStartsAScreenLiveWithItsPropsAndCalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, GameClient.class);
        game = Robolectric.buildActivity(GameClient.class, launch).setup();
        GamerInterface sdk = SdkMgr.getInst();
        sdk.setExtendFuncListener(events::add);
        // The game's live settings, then its ticket, whose call starts the live SDK.
        sdk.setPropStr("gameType", "1001");
        sdk.setPropStr("gameName", "Ocean Tale");
        sdk.setPropInt("liveType", 1);
        sdk.setPropInt("ticketType", LiveSDKInitConfig.TICKET_TYPE_UNISDK);
        sdk.ntExtendFunc(live("updateTicketInfo").put("ticket", "ticket-7").toString());
        String openSdk = live("openSDK").toString();
        pressStart(app, () -> sdk.ntExtendFunc(openSdk));
        // The game hears the live started.
        idleUntil(this::liveStarted);
        assertTrue(events.toString(), liveStarted());
    }

    @Test
    public void stopOnTheLiveWindowShowsTheLiveEndWithTheTicketsAndBackReturnsToTheSettings() throws Exception {
        Application app = startLive();
        // On the air, with the floating live window up.
        idleUntil(() -> liveStarted() && ResourceHelper.isFloatWindowShowing());
        lbs.ctickets.put(UserInfoController.getInstance().uid, 12);
        // Ninety seconds on the air.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(90));
        // Back in the game, the player stops the live on the floating window and confirms.
        Robolectric.buildActivity(Activity.class).setup();
        ResourceHelper.floatWindowView.findViewById(R.id.btn_toolbar_live_off).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_dialog_negative).performClick();

        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveEndActivity.class.getName(), started.getComponent().getClassName());
        LiveEndActivity end = Robolectric.buildActivity(LiveEndActivity.class, started).setup().get();
        idleUntil(() -> "12".contentEquals(end.cticketView.getText()));
        assertEquals("12", end.cticketView.getText().toString());
        assertTrue(server.received.contains("513/22"));

        end.findViewById(R.id.btn_back_main).performClick();
        assertTrue(end.isFinishing());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveSettingActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("1001", back.getStringExtra(LiveSettingActivity.EXTRA_GAME_TYPE));
    }
}
