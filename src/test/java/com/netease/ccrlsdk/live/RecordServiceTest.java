package com.netease.ccrlsdk.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.MmkvStore;

import meltefen.CallbackRegistry;
import meltefen.ChatMessage;
import meltefen.LiveTypeInterceptor;
import meltefen.RealStartLiveInterceptor;
import meltefen.RecordLiveManager;
import meltefen.ResourceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Starting a screen live: the open-live chain's live-type step binds the record service, and its
 * last step starts the service's room controllers, which put up the floating live window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.tencent.mmkv"}, shadows = {MmkvStore.class})
public class RecordServiceTest {
    private final List<String> chain = new ArrayList<>();
    private final CallbackRegistry.Callback2 steps = new CallbackRegistry.Callback2() {
        @Override
        public void onStart() {
            chain.add("passed");
        }

        @Override
        public void onResult(String reason, boolean cancel, boolean toast) {
            chain.add("failed " + reason);
        }

        @Override
        public void onCancel() {
            chain.add("next");
        }
    };

    @After
    public void tearDown() {
        ResourceHelper.removeFloatWindow(RuntimeEnvironment.getApplication(), true);
        CCRecordLiveSDKMgr.getInstance().destroy();
    }

    @Test
    public void theChainBindsTheRecordServiceWhoseControllersShowTheLiveWindow() {
        Application app = RuntimeEnvironment.getApplication();
        CCRecordLiveSDKMgr.getInstance().init(app, new LiveSDKInitConfig(), json -> { });
        LiveInfoManager.getInstance().liveAnchorId = "1001";
        ShadowSettings.setCanDrawOverlays(true);

        new LiveTypeInterceptor().withType(1).registerCallback(steps);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        Intent bound = shadowOf(app).getNextStartedService();
        assertNotNull(bound);
        CCRecordLiveService service = Robolectric.buildService(CCRecordLiveService.class, bound).create().bind().get();
        RecordLiveManager room = service.recordManager;
        assertEquals(1, room.liveType);
        assertTrue(room.controllers.containsKey("roomcontrollers.RoomOpenLiveController"));

        new RealStartLiveInterceptor().registerCallback(steps);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[next, passed]", chain.toString());
        assertTrue(ResourceHelper.isFloatWindowShowing());
        ListView chat = ResourceHelper.floatWindowView.findViewById(R.id.listview_toolbar_chat);
        ChatMessage tip = (ChatMessage) chat.getAdapter().getItem(0);
        assertEquals(16, tip.type);
        assertTrue(tip.chatContent.text.length() > 0);
    }
}
