package com.netease.ntunisdk;

import android.os.Looper;

import com.netease.ntunisdk.unifix.model.PostRequestHelper;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test plumbing: runs the main looper until a condition holds (background work posts to it). */
final class Waits {
    private Waits() {
    }

    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    /**
     * Lets the updater's report threads (PostRequestHelper) finish while this test's app is alive:
     * run on into the next test, they fail there, and the crash handler the game installs ends the
     * test JVM.
     */
    static void updaterReportsSent() throws InterruptedException {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(PostRequestHelper.class.getName())) {
                    thread.getKey().join(20000);
                    break;
                }
            }
        }
    }
}
