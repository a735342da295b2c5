package com.valtetor.cloud.game.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lib.common.android.util.Logger;
import lib.cloud.game.sdk.stats.report.StatisticsReporter;

import com.valtetor.cloud.game.ui.CloudGameActivity;

public class MicroClientNotificationClickReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("--NotificationClickReceiver", "notification is onClicked");
        StatisticsReporter.report(1017);
        Intent directIntent = new Intent(context, CloudGameActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(directIntent);

    }
}
