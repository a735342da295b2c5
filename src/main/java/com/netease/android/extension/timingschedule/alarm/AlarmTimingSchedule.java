/*
 * Drives a periodic worker with AlarmManager broadcasts. onStart registers a receiver for an
 * action unique to the package and process, then passes the initial delay to the inherited
 * trigger. Each matching broadcast hands scheduleWorker.onTriggerInThread to a single-thread
 * executor, and onTriggerEnd passes period to trigger for the next alarm. onCancel unregisters the
 * receiver and cancels the pending alarm.
 */
package com.netease.android.extension.timingschedule.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.netease.android.extension.timingschedule.AbstractTimingSchedule;
import com.netease.android.extension.util.ELog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlarmTimingSchedule extends AbstractTimingSchedule {

    private Context applicationContext;
    private AlarmManager alarmManager;
    private BroadcastReceiver broadcastReceiver;
    private long delay, period;
    /**
     * Fixed request code; together with the action, it identifies this schedule's PendingIntent.
     */
    private static final int REQUEST_CODE = 0x0;
    private String action;
    private static final String DEFAULT_ACTION_SUFFIX = "ACTION_ALARM_TIMING_SCHEDULE";

    private ExecutorService executorService;

    public AlarmTimingSchedule(Context context, long delay, long period) {
        this(context, delay, period, DEFAULT_ACTION_SUFFIX);
    }

    public AlarmTimingSchedule(Context context, long delay, long period, String actionSuffix) {
        this.delay = delay;
        this.period = period;
        this.applicationContext = context.getApplicationContext();
        // Appending the PID stops another process of the same app from firing this schedule; for
        // example, package com.example with PID 1234 and the default suffix gives
        // com.example.ACTION_ALARM_TIMING_SCHEDULE-PID_1234.
        this.action = applicationContext.getPackageName() + "." + actionSuffix + "-PID_" + android.os.Process.myPid();
        this.alarmManager = (AlarmManager) this.applicationContext.getSystemService(Context.ALARM_SERVICE);
        // Worker runs execute here, off the main thread where onReceive is delivered, one at a
        // time in submission order.
        this.executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onStart() {
        // Repeated starts are ignored, so the receiver is registered only once.
        if (this.isRunning) return;
        this.isRunning = true;
        this.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), AlarmTimingSchedule.this.action)) {
                    executeTrigger();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        this.applicationContext.registerReceiver(this.broadcastReceiver, filter);
        trigger(delay);
    }

    private void executeTrigger(){
        this.executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (null != scheduleWorker) {
                    scheduleWorker.onTriggerInThread();
                }
            }
        });
    }

    @Override
    public void onCancel() {
        this.isRunning = false;
        if (null != this.broadcastReceiver) {
            this.applicationContext.unregisterReceiver(this.broadcastReceiver);
        }
        cancelAlarm(getPendingIntent());
    }

    @Override
    protected void triggerDelay(long delay) {
        // Converts the relative delay to an absolute wall-clock time for RTC_WAKEUP; for example,
        // a current time of 1,000,000 ms plus a 5,000 ms delay gives 1,005,000.
        setAlarm(getPendingIntent(), System.currentTimeMillis() + delay);
    }

    @Override
    protected void triggerDirectly() {
        // Drops the pending alarm first, so that it cannot fire the worker a second time after
        // this direct run.
        cancelAlarm(getPendingIntent());
        executeTrigger();
    }

    @Override
    public void onTriggerEnd() {
        // Arms the next alarm period milliseconds after this call, so the interval counts from
        // when onTriggerEnd runs rather than from when the alarm fired.
        trigger(period);
    }

    private void setAlarm(PendingIntent pendingIntent, long millis) {
        if (ELog.showLog()) {
            ELog.i("setAlarm: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault()).format(new Date(millis)));
        }
        // Clears any earlier alarm for this intent before setting the new one.
        cancelAlarm(pendingIntent);
        try{
            // setExact exists from KitKat on, where set became inexact; on older releases set is
            // already exact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
            } else {
                this.alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
            }
        } catch (Throwable e){
            ELog.e("[AlarmTimingSchedule]setAlarm, error: ", e);
        }

    }

    private void cancelAlarm(PendingIntent pendingIntent) {
        try{
            this.alarmManager.cancel(pendingIntent);
        } catch (Throwable e){
            ELog.e("[AlarmTimingSchedule]cancelAlarm, error: ", e);
        }
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(this.action);
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before a new one is
        // created.
        return PendingIntent.getBroadcast(this.applicationContext, REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
