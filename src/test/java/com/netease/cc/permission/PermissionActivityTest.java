/*
 * Drives the open-live chain's permission interceptors into PermissionActivity under Robolectric
 * with the MmkvStore shadow. chainCallback records each onResult message, and "continue" for
 * onCancel, so the chain list shows whether the chain stopped or went on. A subscriber counts
 * PermissionGrantedEvent posts in granted, and micSuccess reads the stored mic flag. askMic runs
 * the mic interceptor, opens the screen from the intent it started and checks the permission
 * request. Three tests follow: a granted mic, a mic denied after an earlier success, and the
 * float-window path through the overlay setting.
 */
package com.netease.cc.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.netease.cc.common.config.AppConfig;
import com.netease.ccrlsdk.MmkvStore;

import meltefen.AppContextHolder;
import meltefen.CallbackRegistry;
import meltefen.CcUtils;
import meltefen.EffectDialog;
import meltefen.FloatWindowPermissionInterceptor;
import meltefen.MicPermissionInterceptor;
import meltefen.PermissionGrantedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

/** The microphone check of the open-live chain asks through the permission screen. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.tencent.mmkv"}, shadows = {MmkvStore.class})
public class PermissionActivityTest {
    private static final String[] MIC = {Manifest.permission.RECORD_AUDIO};
    private Application app;
    private final List<String> chain = new ArrayList<>();
    // JUnit creates a new instance for each test, so the count starts at 0 every time.
    private int granted;

    @Subscribe
    public void onEvent(PermissionGrantedEvent event) {
        granted++;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private boolean micSuccess() {
        // Returns false when the key has never been stored.
        return CcUtils.getMmkvBoolean(AppConfig.ID, "mic_permissions_apply_success", false);
    }

    private final CallbackRegistry.Callback2 chainCallback = new CallbackRegistry.Callback2() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResult(String msg, boolean ok, boolean stop) {
            chain.add(msg);
        }

        @Override
        public void onCancel() {
            // The float-window test reads the recorded "continue" as the chain going on.
            chain.add("continue");
        }
    };

    /** The chain's mic check without the grant: it stops the chain and opens the screen, which asks. */
    private PermissionActivity askMic() {
        // The check runs as soon as the callback is registered. With no grant, exactly one
        // onResult is expected and no "continue".
        new MicPermissionInterceptor().registerCallback(chainCallback);
        assertEquals(1, chain.size());
        assertFalse(chain.contains("continue"));
        // Takes the intent that the interceptor started from the application context.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the activity through create, start and resume. During these steps it
        // requests the mic permission with request code 4, and the tests later pass that code back
        // to it.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(MIC, asked.requestedPermissions);
        assertEquals(4, asked.requestCode);
        return activity;
    }

    @Test
    public void grantedMicIsRecordedAndReported() {
        PermissionActivity activity = askMic();
        // The permission is granted in the shadow before the result is delivered, so a check of
        // the real permission state agrees with the reported result.
        shadowOf(app).grantPermissions(MIC);
        activity.onRequestPermissionsResult(4, MIC, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        assertTrue(micSuccess());
        assertEquals(1, granted);
    }

    @Test
    public void micDeniedForGoodOffersSettingsAndCancelFails() {
        // The stored success flag is set first, so this denial follows an earlier success. The
        // test expects the flag to be false at the end.
        AppConfig.setMicPermissionsApplySuccess(true);
        PermissionActivity activity = askMic();
        activity.onRequestPermissionsResult(4, MIC, new int[]{PackageManager.PERMISSION_DENIED});
        // Advances the looper 300 ms, which is past the 200 ms denial check named below.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The open-settings dialog keeps the screen up past the 200 ms denial check.
        assertTrue(activity.openSettingsDialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.openSettingsDialog.positiveButton.performClick();
        assertTrue(activity.isFinishing());
        assertFalse(micSuccess());
        // The count is still expected to be 1, even though the mic was denied.
        assertEquals(1, granted);
    }

    /** The chain's float-window check: the screen opens the overlay setting and reports its state back. */
    @Test
    public void floatWindowGrantedInSettingsLetsTheChainGoOn() {
        // The float-window interceptor shows its dialog over the current activity, so a
        // FragmentActivity is set up and registered as current.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppContextHolder.setCurrentActivity(host);
        new FloatWindowPermissionInterceptor().registerCallback(chainCallback);
        // No result yet: the chain waits on the dialog the interceptor showed.
        assertTrue(chain.isEmpty());
        ((EffectDialog) ShadowDialog.getLatestDialog()).negativeButton.performClick();
        // The dialog's negative button starts PermissionActivity from the host activity.
        Intent started = shadowOf(host).getNextStartedActivity();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // Overlay drawing is allowed before the settings result comes back. The chain goes on even
        // though the result code is RESULT_CANCELED.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals("[continue]", chain.toString());
        assertTrue(AppConfig.getHasCheckFloatWindowPermission());
    }
}
