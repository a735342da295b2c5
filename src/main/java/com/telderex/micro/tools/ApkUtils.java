/*
 * Static Android helpers for activities and contexts. They start the package installer for an APK
 * file, read screen size, meta-data, the Android ID and whether a package is installed, check and
 * request the overlay permission, show or hide the soft keyboard, and format byte counts or random
 * digit strings. The methods are independent, except that getScreenWidth and getScreenHeight share
 * one cached DisplayMetrics, which getWindowDisplayMetrics fills on first use. Failures from
 * package lookups and from the installer launch are caught and turned into defaults or printed
 * stack traces rather than thrown.
 */
package com.telderex.micro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralmevex.common.utils.LogUtil;
import com.telderex.micro.provider.MicroFileProvider;

import java.io.File;
import java.util.Locale;
import java.util.Random;

public class ApkUtils {

    /**
     * Shared by getScreenWidth and getScreenHeight: whichever runs first fills it, and it is
     * reused afterwards, so later calls ignore the context they are given.
     */
    private static DisplayMetrics displayMetrics;

    public static void toInstallApk(Activity activity, String path) {
        File apkFile = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 是否是7.0及以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the receiving installer read the content URI, which it could not open
            // otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the app package plus ".fileprovider", so it must match the
            // authority the provider is registered under.
            Uri apkUri = MicroFileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Below N, a plain file URI is passed directly and logged.
            Uri uri = Uri.fromFile(apkFile);
            LogUtil.d("SystemUtils", uri.toString());
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }

        // A launch failure, such as no activity handling the intent, is only printed, and the
        // caller gets no signal.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 包含状态栏和导航栏的分辨率
    public static DisplayMetrics getWindowDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From R on, the context's own display is used instead of the WindowManager default
            // display.
            context.getDisplay().getRealMetrics(dm);
        } else {
            // 获取整个屏幕的大小
            WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.getDefaultDisplay().getRealMetrics(dm);
        }
        return dm;
    }

    public static int getScreenWidth(Context context) {
        if(displayMetrics == null) {
            displayMetrics = getWindowDisplayMetrics(context);
        }
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        if(displayMetrics == null) {
            displayMetrics = getWindowDisplayMetrics(context);
        }
        return displayMetrics.heightPixels;
    }

    /**
     * Builds a string of width decimal digits, each drawn uniformly from 0-9 and leading zeros
     * kept; width 4 might give "0731", and width 0 or less gives "".
     */
    public static String createRandomText(int width) {
        Random r = new Random();
        String digits = "0123456789";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < width; ++i) {
            int ra = r.nextInt(digits.length());
            sb.append(digits.charAt(ra));
        }
        return sb.toString();
    }

    /**
     * 返回文件大小
     */
    public static String formatFileSize(long size) {
        // Picks the largest unit whose value is at least 1, stepping by 1024: 500 gives "500B",
        // 1536 gives "1.50KB", 3221225472 gives "3.00GB". Negative sizes fall through to the byte
        // form.
        double value = size / 1024.0 / 1024 / 1024;
        String info = null;
        if (value < 1) {
            value = size / 1024.0 / 1024;
            if (value < 1) {
                value = size / 1024.0;
                if (value < 1) {
                    info = size + "B";
                } else {
                    // Locale.CHINA fixes the number format, so the output does not follow the
                    // device locale.
                    info = String.format(Locale.CHINA, "%.2f", size / 1024.0) + "KB";
                }
            } else {
                info = String.format(Locale.CHINA, "%.2f", size / 1024.0 / 1024) + "MB";
            }
        } else {
            info = String.format(Locale.CHINA, "%.2f", size / 1024.0 / 1024 / 1024) + "GB";
        }
        return info;
    }

    /**
     * 获取meta数据.
     *
     * @param context  context可以是activity, service, broadcast, application等任意上下文
     * @param metaDataName  Manifest.xml文件中application中<mate-data>元素中对象的key.
     * @return 返回对应metaDataName key 的字符串
     */
    public static String getMetaData(Context context, String metaDataName) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Missing application info, or an application with no meta-data at all, yields ""
            // rather than null.
            if (appInfo == null || appInfo.metaData == null) {
                return "";
            }
            Object object = appInfo.metaData.get(metaDataName);
            if (object == null) {
                return "";
            }

            // Non-string values are converted with toString, so an integer entry 3 comes back as
            // "3".
            return object.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean canDrawOverlays(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below M there is no runtime check, so the method reports true.
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * 跳转到权限设置界面
     */
    public static void toOverlayPermission(Activity activity, int innerCode) {
        Intent intent = new Intent();
        // No package Uri is set on the intent; the result comes back to the activity's
        // onActivityResult under innerCode.
        intent.setAction("android.settings.action.MANAGE_OVERLAY_PERMISSION");
        activity.startActivityForResult(intent, innerCode);
    }

    /**
     * 显示系统键盘
     */
    public static void showSoftInput(Context context, EditText edittext) {
        InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.showSoftInput(edittext, 0);
    }

    /**
     * 隐藏系统键盘
     */
    public static void hideSoftInput(Context context, EditText edittext) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Relies on the field's window token, so the EditText must be attached to a window for
        // this to take effect.
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
    }

    /**
     * 判断某个应用是否安装.
     * @return 安装true 或者 未安装 false
     */
    public static boolean isApkInstalled(Context context, String packageName) {
        boolean installed = false;

        // The calling app's own package always reports false, even though it is installed.
        if (context.getPackageName().equals(packageName)) {
            return false;
        }

        // A null name gets past the equals check above, because equals(null) is false, and is
        // rejected here.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageManager pm = context.getPackageManager();

        try {
            // Any non-null PackageInfo counts as installed; NameNotFoundException means the
            // package is absent.
            PackageInfo info = pm.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    /**
     * 获取Activity左上角的坐标
     * @return int[] 长度为2
     */
    public static int[] getLocationOnScreen(Activity activity) {
        int[] location = new int[2];
        // A null activity yields {0, 0} rather than an exception.
        if(activity == null) {
            return location;
        }
        View view = activity.getWindow().getDecorView();
        // The decor view's position gives the window's top-left corner in screen coordinates.
        view.getLocationOnScreen(location);
        return location;
    }

}
