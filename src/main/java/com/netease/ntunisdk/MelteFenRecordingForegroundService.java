/*
 * Runs a foreground service that posts a screen-recording notification and, on each start command,
 * builds a MediaProjection from the resultCode and data extras of the starting intent. A client
 * binds to get the shared binder and registers a callback through it. The service hands the stored
 * projection to that callback at the end of onStartCommand, or whenever the binder's startLive is
 * called. The callback must be registered before the start command arrives to receive the
 * projection at that point. Unbinding removes the notification.
 */
package com.netease.ntunisdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity;

public class MelteFenRecordingForegroundService extends Service {

    private static final String TAG = "MelteFenRecordingForegroundService";

    /**
     * One binder instance is returned to every bind, so all clients share the single callback
     * slot.
     */
    private RecordingServiceBinder mBinder = new RecordingServiceBinder();

    //创建一个静态的int值，大于零，这个值不要与其他ID重复
    private static final int ID = Math.abs(-559003475) & 0xFFFF;
    private static final String CHANNEL_ID = "MelteFenRecordingForegroundService";

    /**
     * The projection handed over may be null if creation failed or no start command has run yet.
     */
    interface MediaProjectionCallback {
        void onCall(MediaProjection mediaProjection);
    }

    private MediaProjection mMediaProjection;
    private MediaProjectionCallback mCallback;

    @Override
    public IBinder onBind(Intent intent) {
        UniSdkUtils.i(TAG, "onBind: " + intent + ", " + mBinder);
        return mBinder;
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26, and the builder further down takes the
        // channel id only on those versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Foreground Service Channel",
                NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (null != manager) {
                manager.createNotificationChannel(channel);
            } else {
                UniSdkUtils.e(TAG, "NotificationManager is null !");
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UniSdkUtils.i(TAG, "onStartCommand: " + intent + ", " + flags + ", " + startId);
        createNotificationChannel();

        Intent notificationIntent = new Intent(this, UniDeepLinkActivity.class);
        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used;
        // older versions use FLAG_ONE_SHOT, which lets the intent fire once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        }

        Context context = getBaseContext();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        Notification notification = builder
            .setContentTitle("Recording screen...")
            .setContentIntent(pendingIntent)
            .build();
        // The service is made foreground before the projection is requested, since recent Android
        // versions allow getMediaProjection only from a running foreground service.
        startForeground(ID, notification);
        UniSdkUtils.i(TAG, "startForeground done.");

        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(
            Context.MEDIA_PROJECTION_SERVICE);
        UniSdkUtils.i(TAG, "got MediaProjectionManager: " + projectionManager);
        if (null != projectionManager) {
            try {
                // A missing resultCode extra defaults to 0. Any exception from reading the extras
                // or creating the projection is only printed, which leaves mMediaProjection at its
                // previous value.
                int resultcode = intent.getIntExtra("resultCode", 0);
                Intent data = (Intent) intent.getParcelableExtra("data");
                UniSdkUtils.i(TAG, "resultCode=" + resultcode + ", data=" + data);
                mMediaProjection = projectionManager.getMediaProjection(resultcode, data);
                UniSdkUtils.i(TAG, "got MediaProjection: " + mMediaProjection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            UniSdkUtils.e(TAG, "null MediaProjectionManager");
        }
        // Runs even when projection creation failed, so the callback may receive null.
        startLive();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        UniSdkUtils.i(TAG, "onUnbind: " + intent);
        // Removes the foreground state and its notification, but does not stop the service itself.
        stopForeground(true);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        UniSdkUtils.i(TAG, "onDestroy");
        super.onDestroy();
    }

    public void setMediaProjectionCallback(MediaProjectionCallback cb) {
        mCallback = cb;
    }

    public void startLive() {
        // With no callback registered this does nothing, and the projection just stays stored.
        if (null != mCallback) {
            mCallback.onCall(mMediaProjection);
        }
    }

    /**
     * A plain Binder subclass, so a client must cast it in the same process to call these methods.
     */
    public class RecordingServiceBinder extends Binder {

        public void setCallback(MediaProjectionCallback cb) {
            UniSdkUtils.i(TAG, "Binder - setCallback");
            MelteFenRecordingForegroundService.this.setMediaProjectionCallback(cb);
        }

        public void startLive() {
            UniSdkUtils.i(TAG, "Binder - startLive");
            MelteFenRecordingForegroundService.this.startLive();
        }
    }
}
