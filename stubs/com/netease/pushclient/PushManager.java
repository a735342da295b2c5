// Stand-in for the NGPush SDK (vendor push client): local init, device id, subscriptions and notification settings; no push server.
package com.netease.pushclient;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    public interface PushManagerCallback {
        void onInitSuccess();

        void onInitFailed(String msg);
    }

    private static Context sContext;
    private static String sDevId;
    private static OnSubscriberListener sSubscriberListener;
    private static boolean sOnFront;
    private static boolean sServiceStarted;
    private static boolean sSound = true;
    private static boolean sVibrate = true;
    private static boolean sRepeatProtect;
    private static int sRepeatInterval;
    private static int sNiepushMode;

    public static void init(Context context, PushManagerCallback callback) {
        if (context == null) {
            callback.onInitFailed("context is null");
            return;
        }
        sContext = context.getApplicationContext();
        NativePushManager.init(sContext);
        // the device id is kept per install, as the SDK's registration would keep it
        android.content.SharedPreferences sp = sContext.getSharedPreferences("ngpush_stub", 0);
        sDevId = sp.getString("devId", null);
        if (sDevId == null) {
            sDevId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("devId", sDevId).apply();
        }
        callback.onInitSuccess();
    }

    public static void setNiepushMode(int mode) { sNiepushMode = mode; }

    public static void startService() { sServiceStarted = sContext != null; }

    public static void enableSound(boolean enable) { sSound = enable; }

    public static void enableVibrate(boolean enable) { sVibrate = enable; }

    public static void enableRepeatProtect(boolean enable) { sRepeatProtect = enable; }

    public static void setRepeatProtectInterval(int interval) { sRepeatInterval = interval; }

    public static String getDevId() { return sDevId; }

    public static String getSdkVersion() { return "stub-1.0"; }

    public static void setOnFront(boolean onFront) { sOnFront = onFront; }

    public static boolean isOnFront() { return sOnFront; }

    public static void setSubscriberListener(OnSubscriberListener listener) { sSubscriberListener = listener; }

    /** Without a push server the subscription is only checked and answered. */
    public static void subscribe(String group, String name, String appkey, String alias, String extra) {
        if (sSubscriberListener == null) {
            return;
        }
        if (sDevId == null || appkey == null || appkey.isEmpty()) {
            sSubscriberListener.SubscriberDone(-1, appkey, "not initialised or no appkey");
        } else {
            sSubscriberListener.SubscriberDone(0, appkey, alias);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }

    public static boolean checkNotifySetting() {
        if (sContext == null) {
            return false;
        }
        NotificationManager nm = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm != null && nm.areNotificationsEnabled();
    }

    public static void goToNotificationSetting() {
        if (sContext == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + sContext.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sContext.startActivity(intent);
    }

    public static void createPushChannel(String id, String name, String description, String group, boolean sound, boolean vib, boolean light, String soundPath) {
        if (sContext == null || Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(description);
        channel.enableVibration(vib);
        channel.enableLights(light);
        if (!sound) {
            channel.setSound(null, null);
        } else if (soundPath != null) {
            channel.setSound(Uri.parse(soundPath), null);
        }
        ((NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    public static void reportNotificationOpened(Context context, String reqid) {
        reportNotificationOpened(context, reqid, null);
    }

    /** No report server here: the open is logged. */
    public static void reportNotificationOpened(Context context, String reqid, String extras) {
        Log.i("NGPushStub", "opened " + reqid + " " + extras);
    }
}
