/*
 * Wires Tinker into the app: installTinker builds it with default reporters, except a patch
 * reporter that forwards apply start and result to YiKeTinkerReport. setTinkerApplicationLike must
 * run before setUpgradeRetryEnable, and before any crash reaches the fast-crash handler, because
 * both read the stored ApplicationLike. initFastCrashProtect chains a default uncaught-exception
 * handler that counts crashes happening within ten seconds of start while a patch is loaded. The
 * count is kept per patch version in shared preferences, and the patch is cleaned on the third
 * such crash.
 */
package com.telderex.micro.hotsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.telderex.micro.hotsdk.reporter.YiKeTinkerReport;

import java.io.File;

/**
 * Installs Tinker for the micro SDK's ApplicationLike, with a patch reporter that hands the patch
 * steps to YiKeTinkerReport, and guards the process against a patch that crashes it at start.
 */
public class TinkerManager {

    /**
     * A preferences file keyed by patch version, holding each version's quick-crash count.
     */
    private static final String SP_NAME = "tinker_fast_crash";
    /** A crash this soon after start counts as caused by the loaded patch. */
    private static final long QUICK_CRASH_ELAPSE = 10 * 1000;
    /** After this many such crashes the patch is cleaned. */
    private static final int MAX_QUICK_CRASH_COUNT = 3;

    private static ApplicationLike applicationLike;

    public static void setTinkerApplicationLike(ApplicationLike appLike) {
        applicationLike = appLike;
    }

    public static void setUpgradeRetryEnable(boolean enable) {
        UpgradePatchRetry.getInstance(applicationLike.getApplication()).setRetryEnable(enable);
    }

    public static void initFastCrashProtect() {
        // The previous handler is captured first and called after the count is written, so the
        // app's own crash handling and process termination still happen.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            onQuickCrash();
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        });
    }

    private static void onQuickCrash() {
        // Crashes count only while a patch is loaded, since otherwise there is no patch to clean.
        if (applicationLike == null || !TinkerApplicationHelper.isTinkerLoadSuccess(applicationLike)) {
            return;
        }
        // A crash 4 s after application start counts; one at 12 s is ignored.
        long elapsed = SystemClock.elapsedRealtime() - applicationLike.getApplicationStartElapsedTime();
        if (elapsed >= QUICK_CRASH_ELAPSE) {
            return;
        }
        String version = TinkerApplicationHelper.getCurrentVersion(applicationLike);
        SharedPreferences sp = applicationLike.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // With two earlier quick crashes stored, this one makes count 3 and reaches the limit, so
        // the patch is cleaned and the counter removed; a later patch of the same version starts
        // again from zero.
        int count = sp.getInt(version, 0) + 1;
        if (count >= MAX_QUICK_CRASH_COUNT) {
            TinkerApplicationHelper.cleanPatch(applicationLike);
            // commit writes synchronously, which matters because the process is about to die and
            // an asynchronous apply might never reach disk.
            sp.edit().remove(version).commit();
        } else {
            sp.edit().putInt(version, count).commit();
        }
    }

    public static Tinker installTinker(ApplicationLike appLike) {
        if (appLike == null) {
            return null;
        }
        Context context = appLike.getApplication();
        DefaultPatchReporter patchReporter = new DefaultPatchReporter(context) {
            @Override
            public void onPatchServiceStart(Intent intent) {
                super.onPatchServiceStart(intent);
                YiKeTinkerReport.onApplyStart();
            }

            @Override
            public void onPatchResult(File patchFile, boolean success, long cost) {
                super.onPatchResult(patchFile, success, cost);
                YiKeTinkerReport.onApplied(success);
            }
        };
        // The result service that receives patch outcomes is DefaultTinkerResultService, and
        // UpgradePatch performs the merge.
        return TinkerInstaller.install(appLike, new DefaultLoadReporter(context), patchReporter,
                new DefaultPatchListener(context), DefaultTinkerResultService.class, new UpgradePatch());
    }
}
