/*
 * Wraps another parameter object with two launch details: whether the start came from the API, and
 * which ActivityType to open. toBundle takes the wrapped object's bundle and adds these two
 * extras, so one bundle carries both sets of values.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger2;

public class ActivityLaunchIntent extends BaseIntentParams {

    private BaseIntentParams wrapped;
    public boolean fromApi;
    public ActivityLauncher.ActivityType activityClass;

    public ActivityLaunchIntent(Intent intent) {
        super(intent);

        fromApi = getBoolean(intent, IntentExtraKey.FROM_API);
        try {
            // The type travels as an ordinal. An out-of-range index lands in the catch, is logged,
            // and LoginActivity is used instead.
            activityClass = ActivityLauncher.ActivityType.values()[getInt(intent, IntentExtraKey.REAL_ACTIVITY_CLASS)];
        } catch (Exception e) {
            Logger2.log(e);
            activityClass = ActivityLauncher.ActivityType.LoginActivity;
        }
    }

    public ActivityLaunchIntent(
            AccountParams source,
            boolean isFromApi,
            ActivityLauncher.ActivityType activityType,
            BaseIntentParams params) {
        super(source);
        fromApi = isFromApi;
        activityClass = activityType;
        wrapped = params;
    }

    @Override
    protected void writeToBundle(Bundle ret) {
        put(ret, IntentExtraKey.FROM_API, fromApi);
        // Stored as an ordinal, so reordering ActivityType changes which activity an existing
        // value names.
        put(ret, IntentExtraKey.REAL_ACTIVITY_CLASS, activityClass.ordinal());
    }

    @Override
    public Bundle toBundle() {
        Bundle ret = wrapped.toBundle();
        writeToBundle(ret);
        return ret;
    }
}
