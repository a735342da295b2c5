package com.netease.ccrlsdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.tcp.JsonData;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.MmkvStore;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;

import meltefen.AppContextHolder;
import meltefen.CallbackRegistry;
import meltefen.RealNameInfoHandler;
import meltefen.RealNameInterceptor;
import meltefen.ZhimaCertifyResultHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The open-live chain's real-name step: an unverified player gets the Zhima real-name screen, and
 * once the certify answer says passed, "start live" on the result page lets the chain go on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.tencent.mmkv"}, shadows = {MmkvStore.class})
public class RealNameAuthTest {
    private final List<String> chain = new ArrayList<>();

    @After
    public void tearDown() {
        CCRecordLiveSDKMgr.getInstance().destroy();
        AppContextHolder.setCurrentActivity(null);
    }

    @Test
    public void aPassedCertifyLetsTheStartGoOn() throws Exception {
        // On a device the game's activities and its application context are the one application
        // the hot-fix loader hands over to; under Robolectric activities keep the loader's.
        final Application app = RuntimeEnvironment.getApplication();
        CCRecordLiveSDKMgr.getInstance().init(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return app;
            }
        }, new LiveSDKInitConfig(), json -> { });
        ActivityController<LiveSettingActivity> setting = Robolectric.buildActivity(LiveSettingActivity.class);
        UserConfig.setLoginState(true);
        RealNameConfig.setAuthStatus(1);
        setting.setup();

        new RealNameInterceptor().registerCallback(new CallbackRegistry.Callback2() {
            @Override
            public void onStart() {
                chain.add("passed");
            }

            @Override
            public void onResult(String reason, boolean cancel, boolean toast) {
                chain.add("failed");
            }

            @Override
            public void onCancel() {
                chain.add("next");
            }
        });
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ZhimaAuthActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(chain.isEmpty());

        ZhimaAuthActivity screen = Robolectric.buildActivity(ZhimaAuthActivity.class, started).setup().get();
        JsonData answer = JsonData.obtain();
        answer.mJsonData.put("result", 0);
        answer.mJsonData.put("data", new JSONObject().put("passed", true));
        new ZhimaCertifyResultHandler().onResponse("TAG_REAL_NAME", (short) -24316, (short) 2203, answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, RealNameConfig.getAuthStatus());

        screen.findViewById(R.id.tv_start_open_live).performClick();
        assertEquals("[next]", chain.toString());
        assertTrue(screen.isFinishing());
        assertEquals(1001, shadowOf(screen).getResultCode());
    }

    /** A login's real-name answer for a failed or unverified player without wallet data is still saved. */
    @Test
    public void anUnpassedStatusWithoutWalletDataIsSaved() throws Exception {
        CCRecordLiveSDKMgr.getInstance().init(RuntimeEnvironment.getApplication(), new LiveSDKInitConfig(), json -> { });
        UserConfig.setUserUID("4711");
        for (int status : new int[] {3, 0}) {
            RealNameConfig.setAuthStatus(1);
            RealNameConfig.setAdultStatus(0);
            JsonData answer = JsonData.obtain();
            answer.mJsonData.put("result", 0);
            answer.mJsonData.put("data", new JSONObject().put("uid", 4711).put("status", status).put("isAdult", 1));
            new RealNameInfoHandler().onResponse("TAG_REAL_NAME", (short) -24316, (short) 2213, answer);

            assertEquals(status, RealNameConfig.getAuthStatus());
            assertEquals(1, RealNameConfig.getAdultStatus());
        }
    }
}
