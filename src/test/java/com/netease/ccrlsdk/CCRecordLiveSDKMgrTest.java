/*
 * Drives the CCRecordLiveSDKMgr singleton through JSON host calls. controllSDK answers with state
 * "0" before init and for an unknown func, and with "1" plus the stored role after init. The test
 * subscribes itself on the default EventBus to see handled calls posted as SdkControllEvent. It
 * also checks that onEventCallBack hands its string to the callback given to init.
 */
package com.netease.ccrlsdk;

import static org.junit.Assert.assertEquals;

import com.netease.ccrlsdk.utils.sdkbridge.SdkControllEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.tencent.mmkv"}, shadows = {MmkvStore.class})
public class CCRecordLiveSDKMgrTest {
    private final List<String> seen = new ArrayList<>();

    @Subscribe
    public void onEvent(SdkControllEvent event) {
        seen.add(event.methodName);
    }

    // Unregistering keeps this instance from getting later events, and destroying the singleton
    // lets the next test start uninitialized.
    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        CCRecordLiveSDKMgr.getInstance().destroy();
    }

    @Test
    public void hostCallsAreRefusedBeforeInitThenHandledAndPassedToTheScreens() throws Exception {
        CCRecordLiveSDKMgr mgr = CCRecordLiveSDKMgr.getInstance();
        EventBus.getDefault().register(this);
        String role = "{\"func\":\"setGameRoleInfo\",\"data\":{\"roleId\":\"r7\"}}";
        assertEquals("0", new JSONObject(mgr.controllSDK(role)).getString("state"));

        List<String> events = new ArrayList<>();
        mgr.init(RuntimeEnvironment.getApplication(), new LiveSDKInitConfig(), events::add);
        JSONObject answer = new JSONObject(mgr.controllSDK(role));
        assertEquals("setGameRoleInfo", answer.getString("func"));
        assertEquals("1", answer.getString("state"));
        assertEquals("r7", new JSONObject(mgr.getGameRoleInfo()).getString("roleId"));
        assertEquals("[setGameRoleInfo]", seen.toString());
        // Even after init, a func the manager does not know is answered with state "0".
        assertEquals("0", new JSONObject(mgr.controllSDK("{\"func\":\"selfDestruct\"}")).getString("state"));

        mgr.onEventCallBack("{\"func\":\"closeSDKEvent\"}");
        assertEquals("[{\"func\":\"closeSDKEvent\"}]", events.toString());
    }
}
