/*
 * Provides Robolectric shadows so that engine activities and plugins can run in tests. The
 * NativeActivity shadow runs Activity's own onCreate and onDestroy and sets a plain View, tagged
 * with a content description, as the content. The NeoXClient, PluginMedia, PluginNGPush and
 * CCPlayer shadows replace static native callbacks with strings appended to CALLS. A test clears
 * CALLS, drives the Java side, then compares the recorded strings in order.
 */
package com.netease.neox;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the NeoX engine's native side (its .so): NativeActivity runs without loading the
 * library, shows a plain view where the engine draws, and every native callback of the Java side
 * is recorded in {@link #CALLS}. Use with {@code instrumentedPackages = "com.netease.neox"}.
 */
public final class EngineHost {
    /**
     * Shared by all shadows and all tests, and nothing in this class clears it, so each test must
     * clear it first; the synchronized wrapper serialises adds from callbacks on other threads.
     */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private EngineHost() { }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle b);

        @Direct
        void onDestroy();
    }

    @Implements(NativeActivity.class)
    public static class NativeActivityShadow extends ShadowActivity {
        @RealObject
        NativeActivity real;

        @Implementation
        protected void onCreate(Bundle b) {
            // Calls Activity.onCreate rather than NativeActivity's, so the activity is still fully
            // created without anything native being set up.
            reflector(ActivityReflector.class, real).onCreate(b);
            // The content description lets a test find this view as the surface the engine would
            // draw on.
            View surface = new View(real);
            surface.setContentDescription("engine surface");
            real.setContentView(surface);
        }

        @Implementation
        protected void onDestroy() {
            reflector(ActivityReflector.class, real).onDestroy();
        }
    }

    @Implements(NeoXClient.class)
    public static class NeoXClientShadow extends NativeActivityShadow {
        @Implementation
        protected static void NativeOnResume() {
            // Recorded as the bare name; PluginsTest expects it as the first entry after the
            // client's setup.
            CALLS.add("NativeOnResume");
        }
    }

    @Implements(PluginMedia.class)
    public static class PluginMediaShadow {
        @Implementation
        protected static void nativeOnTranscodeVideoDone(Bundle bundle) {
            // Records the TaskID and IsSuccessful values from the bundle; if a key is missing, it
            // reads as 0 or false.
            CALLS.add("nativeOnTranscodeVideoDone:" + bundle.getInt("TaskID") + ":" + bundle.getBoolean("IsSuccessful"));
        }

        @Implementation
        protected static void nativeOnSaveAlbum(String path, boolean succeeded) {
            // The entry has the form name:path:succeeded, so a test can match the path and result
            // with endsWith.
            CALLS.add("nativeOnSaveAlbum:" + path + ":" + succeeded);
        }

        @Implementation
        protected static void nativeOnPickVideoSucceeded(String path) {
            CALLS.add("nativeOnPickVideoSucceeded:" + path);
        }

        @Implementation
        protected static void nativeOnPickVideoCancelled() {
            CALLS.add("nativeOnPickVideoCancelled");
        }

        @Implementation
        protected static void nativeOnPickVideoFailed() {
            CALLS.add("nativeOnPickVideoFailed");
        }

        @Implementation
        protected static void nativeOnCaptureVideoSucceeded(String path) {
            CALLS.add("nativeOnCaptureVideoSucceeded:" + path);
        }

        @Implementation
        protected static void nativeOnCaptureVideoCancelled() {
            CALLS.add("nativeOnCaptureVideoCancelled");
        }

        @Implementation
        protected static void nativeOnCaptureVideoFailed() {
            CALLS.add("nativeOnCaptureVideoFailed");
        }
    }

    @Implements(PluginNGPush.class)
    public static class PluginNGPushShadow {
        @Implementation
        protected static void NativeOnNotification(String title, String msg) {
            CALLS.add("NativeOnNotification:" + title + ":" + msg);
        }
    }

    @Implements(CCPlayer.class)
    public static class CCPlayerShadow {
        @Implementation
        protected static void nativeOnVideoReady(long handle, int width, int height) {
            // Only the handle is recorded and width and height are dropped, so tests match on the
            // handle alone.
            CALLS.add("nativeOnVideoReady:" + handle);
        }

        @Implementation
        protected static void nativeOnError(long handle) {
            CALLS.add("nativeOnError:" + handle);
        }

        @Implementation
        protected static void nativeOnReportStat(long handle, String stat) {
            CALLS.add("nativeOnReportStat:" + handle + ":" + stat);
        }
    }
}
