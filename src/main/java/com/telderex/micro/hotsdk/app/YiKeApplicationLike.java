/*
 * Acts as the Tinker application delegate. On construction it stores itself in a static field for
 * later lookup. When the base context is attached, it registers itself with TinkerManager, turns
 * on crash protection and upgrade retry, then installs the custom Tinker logger and sets its
 * level.
 */
package com.telderex.micro.hotsdk.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.telderex.micro.hotsdk.Log.YiKeLogImp;
import com.telderex.micro.hotsdk.utils.TinkerManager;

public class YiKeApplicationLike extends DefaultApplicationLike {

    public YiKeApplicationLike(Application application, int tinkerFlags,
                               boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                               long applicationStartMillis, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag,
                applicationStartElapsedTime, applicationStartMillis, tinkerResultIntent);
        // From here on, getTinkerPatchApplicationLike returns this instance; before any instance
        // is constructed it returns null.
        setTinkerPatchApplicationLike(this);
    }

    public static ApplicationLike getTinkerPatchApplicationLike() {
        return tinkerPatchApplicationLike;
    }

    private static void setTinkerPatchApplicationLike(ApplicationLike tinkerPatchApplicationLike) {
        YiKeApplicationLike.tinkerPatchApplicationLike = tinkerPatchApplicationLike;
    }

    public static final String TAG = "Tinker.YiKeApplicationLike";

    private static ApplicationLike tinkerPatchApplicationLike;

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Registers this delegate with TinkerManager before the crash-protection and retry calls
        // that follow, after super has handled the base context.
        TinkerManager.setTinkerApplicationLike(this);
        TinkerManager.initFastCrashProtect();
        TinkerManager.setUpgradeRetryEnable(true);
        //set logIml
        TinkerInstaller.setLogIml(new YiKeLogImp());
        //设置日志级别
        YiKeLogImp.setLevel(1);
    }
}
