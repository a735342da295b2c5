// Stand-in for the NGPush SDK (vendor push client): posts a local alarm's notification; a tap opens the launcher with the message.
package com.netease.pushclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.push.utils.NotifyMessage;

public class AlarmReceiver extends BroadcastReceiver {
    static final String EXTRA_NAME = "alarm_name";
    private static final String CHANNEL = "ngpush_local";

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getStringExtra(EXTRA_NAME);
        String title = intent.getStringExtra("title");
        String msg = intent.getStringExtra("msg");
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null) {
            return;
        }
        new NotifyMessage(title, msg, intent.getStringExtra("ext"), name, null).putTo(open);
        PendingIntent tap = PendingIntent.getActivity(context, name == null ? 0 : name.hashCode(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "ngpush", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification.Builder b = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        b.setContentTitle(title).setContentText(msg).setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentIntent(tap).setAutoCancel(true);
        nm.notify(name == null ? 0 : name.hashCode(), b.build());
    }
}
