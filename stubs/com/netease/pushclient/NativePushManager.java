// Stand-in for the NGPush SDK (vendor push client): local alarm notifications scheduled with AlarmManager.
package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class NativePushManager {
    static final class Alarm {
        String name, title, msg, ext;
        int hour, minute, second;
        long onceAt = -1;
        int year = -1, month, day;
        int weekMask, monthMask;
    }

    private static Context sContext;
    private static final Map<String, Alarm> sAlarms = new HashMap<>();

    static void init(Context context) {
        sContext = context;
    }

    public static synchronized void newAlarm(String name, String title, String msg, String ext) {
        Alarm a = new Alarm();
        a.name = name;
        a.title = title;
        a.msg = msg;
        a.ext = ext;
        sAlarms.put(name, a);
    }

    public static synchronized void setAlarmTime(String name, int hour, int minute, int second, String unit) {
        Alarm a = sAlarms.get(name);
        if (a != null) {
            a.hour = hour;
            a.minute = minute;
            a.second = second;
        }
    }

    public static synchronized void setOnceLater(String name, int seconds) {
        Alarm a = sAlarms.get(name);
        if (a != null) a.onceAt = System.currentTimeMillis() + seconds * 1000L;
    }

    /** month is 0-based. */
    public static synchronized void setOnce(String name, int year, int month, int day) {
        Alarm a = sAlarms.get(name);
        if (a != null) {
            a.year = year;
            a.month = month;
            a.day = day;
        }
    }

    public static synchronized void setWeekRepeat(String name, int mask) {
        Alarm a = sAlarms.get(name);
        if (a != null) a.weekMask = mask;
    }

    public static synchronized void setMonthRepeat(String name, int mask) {
        Alarm a = sAlarms.get(name);
        if (a != null) a.monthMask = mask;
    }

    /** Returns false for an unknown alarm, one with no time set, or before init. */
    public static synchronized boolean startAlarm(String name) {
        Alarm a = sAlarms.get(name);
        if (a == null || sContext == null) {
            return false;
        }
        long at = nextTime(a, System.currentTimeMillis());
        if (at < 0) {
            return false;
        }
        AlarmManager am = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, at, pendingIntent(a));
        return true;
    }

    public static synchronized void removeAlarm(String name) {
        Alarm a = sAlarms.remove(name);
        if (a != null && sContext != null) {
            ((AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent(a));
        }
    }

    public static synchronized void removeAllAlarms() {
        for (String name : sAlarms.keySet().toArray(new String[0])) {
            removeAlarm(name);
        }
    }

    static synchronized Alarm get(String name) {
        return sAlarms.get(name);
    }

    private static PendingIntent pendingIntent(Alarm a) {
        Intent intent = new Intent(sContext, AlarmReceiver.class).putExtra(AlarmReceiver.EXTRA_NAME, a.name)
                .putExtra("title", a.title).putExtra("msg", a.msg).putExtra("ext", a.ext);
        return PendingIntent.getBroadcast(sContext, a.name.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static long nextTime(Alarm a, long now) {
        if (a.onceAt >= 0) {
            return a.onceAt;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, a.hour);
        c.set(Calendar.MINUTE, a.minute);
        c.set(Calendar.SECOND, a.second);
        c.set(Calendar.MILLISECOND, 0);
        if (a.year >= 0) {
            c.set(a.year, a.month, a.day);
            return c.getTimeInMillis() > now ? c.getTimeInMillis() : -1;
        }
        if (a.weekMask == 0 && a.monthMask == 0) {
            return -1;
        }
        for (int i = 0; i < 366; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            if (c.getTimeInMillis() <= now) continue;
            // Calendar counts Sunday as 1; the mask has Monday at bit 0
            int weekBit = 1 << ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7);
            int monthBit = 1 << (c.get(Calendar.DAY_OF_MONTH) - 1);
            if ((a.weekMask & weekBit) != 0 || (a.monthMask & monthBit) != 0) {
                return c.getTimeInMillis();
            }
        }
        return -1;
    }
}
