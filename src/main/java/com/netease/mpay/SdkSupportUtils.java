package com.netease.mpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.netease.mpay.auth.WeiboAuthConfig;

import java.util.Locale;

/**
 * Which optional SDKs (login channels, pay, face and anti-addiction modules) the game carries, the
 * settings the game gives them, and the orientation and window rules of the SDK pages.
 * A channel's setting is the application meta-data "MPAY_SDK_&lt;channel id&gt;" of the game's
 * manifest (ids as in logintype/LoginTypes; 20001 Alipay auth app id, 20002 liveness-check key).
 */
public class SdkSupportUtils {
    private static final String VALUE_PREFIX = "MPAY_SDK_";

    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static String sdkClassOf(int channelId) {
        switch (channelId) {
            case 3:
                return "com.sina.weibo.sdk.openapi.WBAPIFactory";
            case 4:
                return "com.facebook.AccessToken";
            case 7:
                return "com.netease.nis.quicklogin.QuickLogin";
            case 9:
                return "com.tencent.mm.opensdk.openapi.WXAPIFactory";
            case 10:
                return "com.tencent.tauth.Tencent";
            case 18:
                return "com.blizzard.mobile.auth.MobileAuth";
            case 19:
                return "im.yixin.sdk.api.YXAPIFactory";
            case 21:
                return "com.bytedance.sdk.open.douyin.DouYinOpenApiFactory";
            case 23:
                return "com.mostone.open.sdk.MConfigure";
            case 20001:
                return "com.alipay.sdk.app.OpenAuthTask";
            case 20002:
                return "com.netease.nis.alivedetected.AliveDetector";
            default:
                return null;
        }
    }

    /**
     * Whether the channel's vendor SDK is in the game.
     */
    /**
     * Whether the comma-separated scenes name this one.
     */
    public static boolean containsScene(String scenes, String scene) {
        if (TextUtils.isEmpty(scenes) || TextUtils.isEmpty(scene)) {
            return false;
        }
        for (String item : scenes.split(",")) {
            if (scene.equals(item.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the auth type is one of the listed ones.
     */
    public static boolean filterAuthType(String[] authTypes, String authType) {
        for (String type : authTypes) {
            if (type.equals(authType)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSdkInstalled(Context context, int channelId) {
        if (channelId == 24) {
            // the companion app is reached by its app link; the game carries no SDK for it
            return true;
        }
        String name = sdkClassOf(channelId);
        return name != null && hasClass(name);
    }

    /**
     * Whether the channel can be used: its SDK is in the game and the game set it up.
     */
    public static boolean isSdkAvailable(Context context, int channelId) {
        return isSdkInstalled(context, channelId) && getValue(context, channelId) != null;
    }

    /**
     * The game's setting for a channel, or null when none is set. Weibo (3) gives its
     * WeiboAuthConfig (app key, with the redirect page in "MPAY_SDK_3_REDIRECT").
     */
    public static Object getValue(Context context, int channelId) {
        Bundle metaData = readMetaData(context);
        if (metaData == null) {
            return null;
        }
        Object value = metaData.get(VALUE_PREFIX + channelId);
        if (value == null || TextUtils.isEmpty(String.valueOf(value))) {
            return null;
        }
        if (channelId == 3) {
            return new WeiboAuthConfig(String.valueOf(value), metaData.getString(VALUE_PREFIX + "3_REDIRECT"));
        }
        return String.valueOf(value);
    }

    public static String getStringValue(Context context, int channelId) {
        Object value = getValue(context, channelId);
        return value == null ? null : String.valueOf(value);
    }

    private static Bundle readMetaData(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            Logger2.logException(e);
            return null;
        }
    }

    public static boolean isModulesManagerAvailable() {
        return hasClass("com.netease.ntunisdk.modules.api.ModulesManager");
    }

    public static boolean isNeteaseSdkAvailable() {
        return hasClass("com.netease.ntunisdk.base.SdkMgr");
    }

    public static boolean isEpayAvailable() {
        return hasClass("com.netease.epay.sdk.core.EpayHelper");
    }

    public static boolean isUnionPayAvailable() {
        return hasClass("com.netease.nepaggregate.sdk.open.NEPAggregatePay");
    }

    public static boolean isAlipayAvailable() {
        return hasClass("com.alipay.sdk.app.PayTask");
    }

    public static boolean isAliveDetectAvailable() {
        return hasClass("com.netease.nis.alivedetected.AliveDetector");
    }

    public static boolean isFaceDetectAvailable() {
        return hasClass("com.netease.glfacedetect.GLFaceDetectSDK");
    }

    public static boolean isAntiAddictionAvailable() {
        return hasClass("com.netease.ntunisdk.aas.AntiAddiction");
    }

    /**
     * Whether the resources in use are the landscape ones.
     */
    public static boolean isLandscapeResource(Context context) {
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Whether a requested screen orientation is a landscape one.
     */
    public static boolean getOrientation(int screenOrientation) {
        switch (screenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether the screen shows as the game asked: with no orientation asked (-1), what the
     * resources show; else the asked one.
     */
    public static boolean isLandscapeOrientation(Activity activity, int screenOrientation) {
        if (screenOrientation == -1) {
            return isLandscapeResource(activity);
        }
        return getOrientation(screenOrientation);
    }

    public static boolean isLandscapeOrientation(Activity activity, MpayConfig config) {
        return isLandscapeOrientation(activity, config == null ? -1 : config.mScreenOrientation);
    }

    /**
     * Turns the activity to the orientation the game asked for, if it asked.
     */
    public static void applyOrientation(Activity activity, MpayConfig config) {
        if (activity != null && config != null && config.mScreenOrientation != -1) {
            activity.setRequestedOrientation(config.mScreenOrientation);
        }
    }

    public static boolean isChineseRegion(Context context) {
        Locale locale = context == null ? Locale.getDefault() : context.getResources().getConfiguration().locale;
        return locale != null && "CN".equalsIgnoreCase(locale.getCountry());
    }

    /**
     * A dialog without title and with a see-through window, on the SDK's dialog style or the
     * activity's own theme.
     */
    public static Dialog createTransparentDialog(Activity activity, boolean useAppTheme) {
        Dialog dialog = useAppTheme ? new Dialog(activity) : new Dialog(activity, R.style.NeteaseMpay_AlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        applyWindowStyle(activity, dialog.getWindow());
        return dialog;
    }

    public static void applyWindowStyle(Context context, Window window) {
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static void applyLoginTheme(Activity activity) {
        activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
    }
}
