/*
 * Builds an Android notification with a fixed small icon and accent color, choosing the builder
 * constructor by platform version so the channel id is passed only on Oreo and later. Lights are
 * always enabled; vibration and sound are added only for low priority values.
 */
package com.netease.cc.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.SparseArray;

import com.netease.ccrecordlivesdk.R;

public class NotificationUtil {
    public static enum ContactNotifyType {
        GROUP_SINGLE_CHAT,
        TONG_SINGLE_CHAT,
        FRIEND_SINGLE_CHAT,
        KEFU_CHAT,
        GROUP_FRIEND_TRIBE_CHAT,
        CONTACT_NOTICE,
        CHAT_NOTICE_MIX
    }

    static {
        new SparseArray<Bitmap>();
    }

    public final static int defaultIcon = R.drawable.ccrlsdk_default_icon;


    public static Notification buildNotification(Context context, String channel_id, String title, String msgText, PendingIntent intent, Bitmap bitmap, int priority) {
        Notification.Builder mBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new Notification.Builder(context, channel_id);
        } else {
            mBuilder = new Notification.Builder(context);
        }
        mBuilder.setSmallIcon(defaultIcon).setTicker(msgText).setContentTitle(title).setContentText(msgText)
                .setWhen(System.currentTimeMillis()).setContentIntent(intent);
        // The accent color is applied only from Lollipop on; older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(0xFF0093F7);
        }
        if (bitmap != null) {
            mBuilder.setLargeIcon(bitmap);
        }
        Notification notification = mBuilder.build();
        // Default flags are OR-ed in after build, keeping any defaults the builder already set.
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // Example: priority 1, 0 or negative adds vibration and sound, while priority 2 keeps
        // lights only.
        if (priority <= 1) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        return notification;
    }

}
