/*
 * When its broadcast arrives, records a statistic and launches CloudGameActivity.
 */
package com.valtetor.cloud.game.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.valtetor.cloud.game.base.stats.StatisticsReporter;

import com.valtetor.cloud.game.ui.CloudGameActivity;

public class MicroClientNotificationClickReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.dTag("--NotificationClickReceiver", "notification is onClicked");
        StatisticsReporter.report(1017);
        // A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed for
        // startActivity to work from here.
        Intent directIntent = new Intent(context, CloudGameActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(directIntent);

    }
}
