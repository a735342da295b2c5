/*
 * Creates a notification channel and posts a single notification whose tap launches the activity
 * class held in UniFixBase.aClass through a launcher intent. On Android 8.0 and later
 * showNotification passes its channelName argument to the builder as the channel id, so it must
 * equal the id given to createChannel beforehand.
 */
package com.netease.ntunisdk.unifix.view;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.ntunisdk.unifix.UniFixBase;
import com.netease.ntunisdk.unifix.util.Logger2;

public final class NotificationUtils {
    /**
     * NotificationChannel exists only from API 26, so this must not be called on older versions.
     */
    public static void createChannel(Context context, String id, String name) {
        NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    public static void showNotification(Context context, String channelName, String title, String text, int smallIcon, long when) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The context must be an Activity or this cast throws; the activity is used only for the
        // log line.
        Activity currentActivity = (Activity)context;
        Logger2.debug("NotificationUtil", "packageName : " + context.getPackageName() + " | localClassName : " + currentActivity.getLocalClassName());
        intent.setComponent(new ComponentName(context, UniFixBase.aClass));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent = null;
        // Apps targeting API 31 or higher must declare PendingIntent mutability, and
        // FLAG_IMMUTABLE is available from API 23.
        if( (context.getApplicationInfo().targetSdkVersion >= 31) && (android.os.Build.VERSION.SDK_INT >= 23)) { // android 12
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 兼容android 8.0
            notification = new Notification.Builder(context, channelName).setContentTitle(title);
        } else {
            notification = new Notification.Builder(context).setContentTitle(title);
        }
        notification.setContentText(text).setSmallIcon(smallIcon).setWhen(when)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // A fixed id makes each call replace the earlier notification instead of adding another.
        notificationManager.notify(998, notification.build());
    }
}
