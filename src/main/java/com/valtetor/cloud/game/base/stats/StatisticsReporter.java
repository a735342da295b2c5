package com.valtetor.cloud.game.base.stats;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.cloudgame.client.core.base.report.SdkManager;

/**
 * Event tracking: each event is a numeric code with optional values, written to the app log with
 * the session it belongs to.
 */
public final class StatisticsReporter {

    private StatisticsReporter() {
    }

    public static void report(int code, String... extras) {
        String values = extras == null ? "" : TextUtils.join("|", extras);
        LogUtils.iTag("--report", SdkManager.getInstance().getSessionId() + " " + code + " " + values);
    }
}
