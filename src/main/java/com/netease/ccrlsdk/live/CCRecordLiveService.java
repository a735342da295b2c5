/*
 * Runs the screen-recording live session as a bound Android service and passes its lifecycle to
 * RecordLiveManager. Callers use the static bindRecordService and unbindRecordService helpers.
 * Both share one ServiceConnection, and bind sends a RecordLiveParam as the "live_param" extra.
 * onBind reads that parameter, sets up the manager and returns an empty binder. Orientation
 * changes, task removal and memory trimming are forwarded to the manager. Create and destroy post
 * StartServiceEvent values 1 and 2 on the default EventBus, and on Android Q and later the service
 * runs in the foreground while it exists.
 */
package com.netease.ccrlsdk.live;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;

import meltefen.AppContextHolder;
import meltefen.LiveServiceConnection;
import meltefen.RecordLiveManager;
import meltefen.RecordServiceListener;
import meltefen.ResourceHelper;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.utils.NotificationUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.live.model.StartServiceEvent;

import org.greenrobot.eventbus.EventBus;

public class CCRecordLiveService extends Service implements RecordServiceListener {

    /**
     * Built in the constructor with this service as its RecordServiceListener, so it exists before
     * any lifecycle callback.
     */
    public RecordLiveManager recordManager;
    /**
     * Holds ActivityInfo-style orientation values, not Configuration ones, because
     * onOrientationChanged compares it with the ActivityInfo landscape constants.
     */
    public int screenOrientation = 0;
    /**
     * Starts as a default instance so onBind still has a parameter when it receives a null intent.
     */
    public RecordLiveParam liveParam = new RecordLiveParam();
    public IBinder binder;
    /**
     * Static and shared so unbindRecordService passes the very object that bindRecordService
     * registered; Android matches an unbind to its bind by the connection object.
     */
    public static final ServiceConnection SERVICE_CONNECTION = new LiveServiceConnection();


    /**
     * BIND_AUTO_CREATE creates the service if it is not running. Any exception from binding is
     * logged and not rethrown, so callers get no failure signal.
     */
    public static void bindRecordService(RecordLiveParam param) {

        Intent intent = new Intent(AppContextHolder.getContext(), CCRecordLiveService.class);
        intent.putExtra("live_param", param);
        try {
            AppContextHolder.getContext().bindService(intent, SERVICE_CONNECTION, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e("UIHelper", "bindService error", e, true);
        }

    }

    /**
     * Unbinding a connection that is not bound throws IllegalArgumentException; it is caught and
     * logged here, so a second call is harmless.
     */
    public static void unbindRecordService() {
        try {
            AppContextHolder.getContext().unbindService(SERVICE_CONNECTION);
        } catch (Exception e) {
            CLog.w("TAG_ROOM", "unbindService(CCRecordLiveService.SERVICE_CONNECTION) error", e);
        }

    }

    public CCRecordLiveService() {
        recordManager = new RecordLiveManager(this);
        binder = new RecordBinder();

    }

    /**
     * Adds no methods, so a bound client gets only a plain Binder handle.
     */
    public class RecordBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {

        Log.i("TAG_ROOM", "CCRecordLiveService onBind " + this, true);

        // A null intent keeps the previous or default liveParam.
        if (null != intent) {
            liveParam = (RecordLiveParam) intent.getSerializableExtra("live_param");
        }
        // Order matters: the live type is set before prepare, and the manager's onBind gets the
        // parameter only after preparation.
        recordManager.setLiveType(liveParam.liveType);
        recordManager.prepare();
        recordManager.onBind(intent, liveParam);
        return binder;
    }


    @Override
    public boolean onUnbind(Intent intent) {

        Log.i("TAG_ROOM", "CCRecordLiveService onUnbind " + this, true);

        // Service.onUnbind returns false by default, and the manager is told the same value that
        // goes back to the system.
        boolean value = super.onUnbind(intent);
        recordManager.onUnbind(intent, value);

        return value;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A landscape configuration is checked again against the app context. A portrait result
        // stores 1 (SCREEN_ORIENTATION_PORTRAIT) and anything else stores 0
        // (SCREEN_ORIENTATION_LANDSCAPE).
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Decide from the current context whether the screen is still in portrait
            Context context = AppContextHolder.getContext();
            boolean portrait;
            if (context != null) {
                if (context instanceof Activity) {
                    int requested = ((Activity) context).getRequestedOrientation();
                    portrait = requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            || requested == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                            || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                } else {
                    // A non-Activity context falls back to display size: 1080 wide by 2340 high
                    // counts as portrait.
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    portrait = displayMetrics.heightPixels > displayMetrics.widthPixels;
                }
            } else {
                android.util.Log.w("DeviceInfo", "isPortraitOrientation(ctx) ctx is null !");
                portrait = false;
            }
            screenOrientation = portrait ? 1 : 0;
        } else {
            // Non-landscape configurations store the raw Configuration value, for example 1 for
            // portrait.
            screenOrientation = newConfig.orientation;
        }
        int requestOrientation = getActivityOrientation();
        CLog.i("TAG_ROOM", "onConfigurationChanged() screenOrientation:%d, request:%d", screenOrientation, requestOrientation);
        boolean oneplusFix = false;
        try {
            String mark = android.os.Build.MANUFACTURER.toLowerCase();
            oneplusFix = (mark.contains("oneplus") || mark.contains("one plus"));
        } catch (Exception e) {
            CLog.e("DeviceInfo", e);
        }

        // On OnePlus devices the requested orientation of the activity wins
        if (oneplusFix && requestOrientation != screenOrientation) {
            CLog.i("TAG_ROOM", "fixOrientation orientation in OnePlus");
        } else {
            requestOrientation = screenOrientation;
        }
        screenOrientation = requestOrientation;
        recordManager.onOrientationChanged(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("TAG_ROOM", "CCRecordLiveService onCreate " + this, true);

        EventBus.getDefault().post(new StartServiceEvent(1));

        // Only Android Q and later build the low-importance notification and start foreground with
        // id 1007.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Notification notification = NotificationUtil.buildNotification(getApplicationContext(), "cc_live_play", "", "录屏直播中，切后台将停止录制", null,
                    ResourceHelper.getBitmap(R.drawable.ccrlsdk_auth_success),
                    NotificationManager.IMPORTANCE_LOW);
            startForeground(1007, notification);
        }

    }

    @Override
    public void onDestroy() {
        Log.i("TAG_ROOM", "CCRecordLiveService onDestroy " + this, true);
        super.onDestroy();

        EventBus.getDefault().post(new StartServiceEvent(2));


        // Runs on every version. On versions where startForeground was never called, it has
        // nothing to remove.
        stopForeground(true);
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        recordManager.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        recordManager.onTrimMemory(level);
    }


    /**
     * Returns SCREEN_ORIENTATION_UNSPECIFIED when no current activity is tracked.
     */
    public int getActivityOrientation() {
        Activity act = AppContextHolder.getCurrentActivity();
        if (null != act) {
            return act.getRequestedOrientation();
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
