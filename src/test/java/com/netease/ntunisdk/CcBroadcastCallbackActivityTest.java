/*
 * Checks that opening CcBroadcastCallbackActivity with a VIEW link hands that link to the live SDK
 * as one SdkControllEvent on the default EventBus and then finishes the activity. The test
 * initialises the CCRecordLiveSDKMgr singleton and only then registers itself as a subscriber. The
 * @After hook unregisters it and destroys the singleton so no state reaches the next test.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.MmkvStore;
import com.netease.ccrlsdk.utils.sdkbridge.SdkControllEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.tencent.mmkv"}, shadows = {MmkvStore.class})
public class CcBroadcastCallbackActivityTest {
    // Filled by onEvent. The assertions run straight after create() and expect exactly one entry.
    private final List<SdkControllEvent> seen = new ArrayList<>();

    @Subscribe
    public void onEvent(SdkControllEvent event) {
        seen.add(event);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        CCRecordLiveSDKMgr.getInstance().destroy();
    }

    @Test
    public void theOpenedLinkGoesToTheLiveSdkAndTheScreenCloses() {
        // The manager is initialised before the activity is built because the test expects the
        // event to exist as soon as create() returns. The empty lambda discards the JSON the SDK
        // reports back.
        CCRecordLiveSDKMgr.getInstance().init(RuntimeEnvironment.getApplication(), new LiveSDKInitConfig(), json -> { });
        EventBus.getDefault().register(this);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ccrecordlive://back?room=7"));
        Activity screen = Robolectric.buildActivity(CcBroadcastCallbackActivity.class, link).create().get();
        assertTrue(screen.isFinishing());
        // Exactly one event: a second dispatch of the same link would fail this check.
        assertEquals(1, seen.size());
        assertEquals("intentWithOpenUrl", seen.get(0).methodName);
        assertEquals("ccrecordlive://back?room=7", seen.get(0).jsonObject.optString("url"));
    }
}
