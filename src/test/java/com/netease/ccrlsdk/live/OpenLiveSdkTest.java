/*
 * Checks that once the SDK is initialised with a game type and name, an openSDK command answers
 * state "1" and starts the live setting screen carrying that game type, whose layout has a start
 * button. setUp clears the current activity and tearDown destroys the manager singleton, so each
 * test begins from its own init.
 */
package com.netease.ccrlsdk.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.MmkvStore;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;

import meltefen.AppContextHolder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The game opens the record-live SDK: the live setting screen of its game comes up. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.tencent.mmkv"}, shadows = {MmkvStore.class})
public class OpenLiveSdkTest {

    @Before
    public void setUp() {
        // No screen of an earlier test is in front.
        AppContextHolder.setCurrentActivity(null);
    }

    @After
    public void tearDown() {
        // The manager is a shared singleton; destroying it keeps this init out of the next test.
        CCRecordLiveSDKMgr.getInstance().destroy();
    }

    @Test
    public void openSdkShowsTheSettingScreenOfTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveSDKInitConfig config = new LiveSDKInitConfig();
        config.gameType = "1001";
        config.gameName = "Ocean Tale";
        List<String> events = new ArrayList<>();
        CCRecordLiveSDKMgr.getInstance().init(app, config, events::add);

        JSONObject answer = new JSONObject(CCRecordLiveSDKMgr.getInstance().controllSDK("{\"func\":\"openSDK\"}"));
        assertEquals("1", answer.getString("state"));

        // Robolectric records started activities on the application's shadow instead of launching
        // them, so the intent is taken here and the screen is built by hand below.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LiveSettingActivity.class.getName(), started.getComponent().getClassName());
        // The config's game type, "1001" here, reaches the screen as an extra.
        assertEquals("1001", started.getStringExtra(LiveSettingActivity.EXTRA_GAME_TYPE));
        // setup() runs create, start and resume, so the layout is inflated before the view lookup.
        LiveSettingActivity screen = Robolectric.buildActivity(LiveSettingActivity.class, started).setup().get();
        assertNotNull(screen.findViewById(R.id.btn_start_live));
    }
}
