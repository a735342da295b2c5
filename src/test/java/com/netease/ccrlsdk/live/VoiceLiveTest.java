package com.netease.ccrlsdk.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.netease.cc.common.config.RealNameConfig;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.LiveStandInsTest;
import com.netease.ccrlsdk.live.activity.VoiceLiveActivity;
import com.netease.ccrlsdk.utils.sdkbridge.SdkConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * A voice live as the game opens it: openSDK of an audio-live init shows the voice screen, whose
 * start runs the voice chain (adult check, the default voice room, the record service); once it
 * has passed the voice node's ticket address is asked over the link and the ticket fetched there
 * goes to the game in openLiveEvent.
 */
public class VoiceLiveTest extends LiveStandInsTest {
    /** Inits an audio-live SDK with the game's ticket, logs in and presses the voice screen's start. */
    private VoiceLiveActivity pressStart() throws Exception {
        LiveSDKInitConfig config = new LiveSDKInitConfig();
        config.liveType = SdkConstants.LIVE_TYPE_AUDIO;
        config.gameName = "Ocean Tale";
        Application app = init(config, "ticket-7");
        // Logged in once the game hears so (an earlier test's login may still be on record).
        idleUntil(() -> events.toString().contains("onLoginCallBack"));
        // A verified adult who allowed the mic.
        RealNameConfig.setAuthStatus(2);
        RealNameConfig.setAdultStatus(1);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        CCRecordLiveSDKMgr.getInstance().controllSDK("{\"func\":\"openSDK\"}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceLiveActivity.class.getName(), started.getComponent().getClassName());
        VoiceLiveActivity screen = Robolectric.buildActivity(VoiceLiveActivity.class, started).setup().get();
        screen.findViewById(R.id.btn_start_live).performClick();

        idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent bound = shadowOf(app).getNextStartedService();
        assertNotNull(bound);
        Robolectric.buildService(CCRecordLiveService.class, bound).create().bind();
        return screen;
    }

    private JSONObject openLiveEvent() throws Exception {
        synchronized (events) {
            for (String event : events) {
                JSONObject json = new JSONObject(event);
                if ("openLiveEvent".equals(json.optString("func"))) {
                    return json;
                }
            }
        }
        return null;
    }

    @Test
    public void startHandsTheVoiceTicketToTheGameAndClosesTheScreen() throws Exception {
        VoiceLiveActivity screen = pressStart();
        idleUntil(() -> {
            try {
                return openLiveEvent() != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        JSONObject event = openLiveEvent();
        assertNotNull(events.toString(), event);
        assertEquals("1", event.getString("state"));
        JSONObject liveInfo = event.getJSONObject("liveInfo");
        assertEquals(LiveInfoManager.getInstance().lastFansNum, liveInfo.getInt("roomId"));
        assertTrue(liveInfo.getInt("roomId") > 0);
        JSONObject ticket = new JSONObject(liveInfo.getString("audioTicket"));
        assertEquals("audionode", new JSONObject(ticket.getString("info")).getString("nodetype"));
        assertTrue(server.received.containsAll(Arrays.asList("9/8", "530/7")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefusedTicketEndsTheStartWithAFailureToTheGame() throws Exception {
        lbs.refuseVoiceTickets = true;
        assertTrue(!startFailsAfterTicketRetries().isFinishing());
    }

    @Test
    public void aTicketServiceThatKeepsFailingEndsTheStartWithAFailureToTheGame() throws Exception {
        lbs.failVoiceTickets = true;
        startFailsAfterTicketRetries();
    }

    private VoiceLiveActivity startFailsAfterTicketRetries() throws Exception {
        VoiceLiveActivity screen = pressStart();
        idleUntil(() -> {
            try {
                return openLiveEvent() != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        JSONObject event = openLiveEvent();
        assertNotNull(events.toString(), event);
        assertEquals("0", event.getString("state"));
        // The ticket was asked again before the start gave up.
        assertTrue(lbs.voiceTicketRequests > 1);
        assertTrue(screen.findViewById(R.id.btn_start_live).isEnabled());
        return screen;
    }
}
