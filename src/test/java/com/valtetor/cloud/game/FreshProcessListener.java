package com.valtetor.cloud.game;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Test host: on a device each start is a fresh process, but here all tests share one JVM. The
 * crash handlers an application installs (Bugly's ends the process) would outlive its test and end
 * the whole run on a later test's stray background exception, so each test starts and ends
 * without one.
 */
public class FreshProcessListener extends RunListener {
    @Override
    public void testStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Override
    public void testFinished(Description description) {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
