/*
 * Static helpers that read device, screen, telephony and process facts from Android system
 * services. Each method does its own lookup on each call and returns the value directly. Within
 * this class only refresh touches the two cached string fields, and it sets them to null. The
 * identifier lookup falls back step by step and ends in a fixed placeholder instead of null or
 * empty. The foreground check picks its approach by API level and uses getTopActivity below
 * Lollipop.
 */
package meltefen;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.netease.cc.common.log.CLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DeviceInfo {

    public static String cachedValue;
    public static String cachedValueAlt;

    /** Drops the device values read before, so the next reads see the device as it is now. */
    public static void refresh(Context context) {
        cachedValue = null;
        cachedValueAlt = null;
    }

    /** Whether an activity's requested orientation is one of the landscape ones. */
    public static boolean isLandscapeOrientation(int requestedOrientation) {
        return requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }

    public static String getDeviceModel()
    {
        // Joins manufacturer and model with one space, so manufacturer "acme" and model "X1" give
        // "acme X1".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static int getScreenWidth(Context context)
    {
        // The width is in pixels of the default display as it is currently rotated, so it swaps
        // with the height when the device turns.
        WindowManager wm = (WindowManager)context.getSystemService("window");
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    public static String getImsi(Context context)
    {
        String imsi = "";
        TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
        // A null TelephonyManager makes the call below throw a NullPointerException inside the
        // try, so it also ends as an empty string.
        try
        {
            // Without phone-state permission this can throw a SecurityException, which the catch
            // turns into an empty string. A null from the platform is returned unchanged.
            imsi = tm.getSubscriberId();
        }
        catch (Throwable e)
        {
            Log.w("DeviceInfo", "获取IMSI异常", e);
            imsi = "";
        }
        return imsi;
    }

    public static String getAndroidId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    /** The SIM operator's name, "" without a SIM or telephony. */
    public static String getIsp(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        String isp = tm == null ? null : tm.getSimOperatorName();
        return isp == null ? "" : isp;
    }

    /** The board's hardware name (Build.HARDWARE). */
    public static String getHardwareInfo()
    {
        return Build.HARDWARE;
    }

    public static ComponentName getTopActivity(Context context) {
        ComponentName cn = null;

        // 获取在前台运行的程序组件信息
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if(am != null) {
            // Asks only for the single most recent task. From Lollipop on, the platform limits
            // this list to the caller's own tasks. The result stays null when the service or the
            // list is missing or empty.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && tasks.size() > 0) {
                cn = tasks.get(0).topActivity;
            }
        }
        return cn;
    }

    public static String getDeviceIdentifier(Context context)
    {
        String id = "";
        // A null context returns a fixed marker text instead of an identifier, so this method
        // never returns null.
        if (context == null) {
            CLog.w("DeviceInfo", "context is null");
            return "unknown_activity_Notcreate_or_Notset";
        }

        try
        {
            // 先尝试使用谷歌id  如果Google Play services不可用再使用TM获取
            if (GooglePlayChecker.isGooglePlayAvailable(context))
            {
                if (GooglePlayChecker.prefs != null) {
                    id = GooglePlayChecker.prefs.getString("gaid_cached", null);
                } else {
                    id = null;
                }
                if (TextUtils.isEmpty(id))
                {
                    CLog.w("DeviceInfo", "getUnisdkDeviceId gaid = null");
                    id = Settings.Secure.getString(context.getContentResolver(), "android_id");
                }
            }
            else
            {
                TelephonyManager tm = null;
                try
                {
                    tm = (TelephonyManager)context.getSystemService("phone");
                    if (tm != null) {
                        // getDeviceId needs phone-state permission and can throw. The inner catch
                        // only logs, so the empty id still falls through to the Android ID below.
                        id = tm.getDeviceId();
                    }
                }
                catch (Exception ex)
                {
                    CLog.w("DeviceInfo", "cannot get imei");
                }
                if (StringUtil.isNullOrEmpty(id))
                {
                    CLog.w("DeviceInfo", "getUnisdkDeviceId imei = null");
                    id = Settings.Secure.getString(context.getContentResolver(), "android_id");
                }
            }

        }
        catch (Throwable e)
        {
            CLog.e("DeviceInfo", e);
        }

        // A null or empty result becomes "-2". For example, a failed telephony read followed by a
        // null Android ID returns "-2".
        return StringUtil.isNullOrEmpty(id) ? "-2" : id;
    }

    public static boolean isAppForeground(Context context) {
        if(context == null){
            android.util.Log.e("DeviceInfo", "#isForegroundRunning(context) context can't be null !");
            return false;
        }
        boolean res = false;
        // Below Lollipop, our package name is compared with the package of the top task's
        // activity. A null top activity compares as "" and yields false.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            String packName = context.getPackageName();
            ComponentName topActivity = getTopActivity(context);
            String topActivityPackageName = topActivity != null ? topActivity.getPackageName() : "";
            if(packName.equals(topActivityPackageName)) {
                res =true;
            }
        } else {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager
                    .getRunningAppProcesses();
            // A null or empty process list counts as not foreground.
            if (appProcessList == null || appProcessList.size() <= 0) {
                return false;
            } else {
                String packName = context.getPackageName();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
                    // Only processes with IMPORTANCE_FOREGROUND are considered. A visible but
                    // non-foreground process of this app leaves the result false.
                    if (appProcess != null && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        // Matches only when the process name equals the package name.
                        if (packName.equals(appProcess.processName)) {
                            res = true;
                            break;
                        }
                    }
                }
            }
        }
        return res;
    }

    public static boolean isActivityFinished(Context context) {
        // A null context counts as finished. A context that is not an Activity is never reported
        // as finished.
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity mAty = (Activity) context;
            // isDestroyed exists only from API 17, so this line needs at least that level.
            if (mAty.isFinishing() || mAty.isDestroyed()) {
                return true;
            }

        }
        return false;
    }

    public static int getScreenHeight(Context context)
    {
        WindowManager wm = (WindowManager)context.getSystemService("window");
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;  // 屏幕高度（像素）
    }

    public static String getMaxCpuFreq()
    {
        String result = "";
        ProcessBuilder cmd;
        try
        {
            // Runs cat on cpu0's sysfs entry, which holds the maximum frequency in kHz as the
            // kernel writes it.
            String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
            cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            for (byte[] arrayOfByte = new byte[24]; in.read(arrayOfByte) != -1; ) {
                result = result + new String(arrayOfByte);
            }
            in.close();
        }
        catch (IOException e)
        {
            CLog.e("DeviceInfo", e.toString());
            result = "N/A";
        }
        // trim removes the trailing newline from the command output. On IOException the method
        // returns "N/A".
        return result.trim();
    }

    public static boolean isServiceRunning(Context context, String serviceName)
    {
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager)context.getSystemService("activity");

        // Scans at most 200 running services. Each entry is matched on its exact fully qualified
        // class name, so a short class name never matches.
        List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(200);

        if (list.size() <= 0) {
            return false;
        }
        boolean isRunning = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).service.getClassName().equals(serviceName))
            {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static String getVersionName(Context context)
    {
        return "0.0.1";
    }

    public static boolean isTerminalStatus(int state)
    {
        return (state == 0) || (state == 8) || (state == 6);
    }
}
