package meltefen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingFloatWindowView;

import org.greenrobot.eventbus.EventBus;

import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers of the live SDK: the app's resources, sizes, network state, event-bus
 * registration and ROM checks.
 */
public class ResourceHelper {

    /** The type of the last network seen by getNetworkType, for the TCP request log. */
    public static String networkType = "unknown";

    /** The status bar height, looked up once by the float window. */
    public static int statusBarHeight = 0;

    /** The float window's layout parameters as it last laid itself out. */
    public static WindowManager.LayoutParams cachedLayoutParams;

    /** The layout parameters the float window was added with. */
    public static WindowManager.LayoutParams layoutParams;

    /** Whether the float window is added to the window manager. */
    public static boolean floatWindowAdded = false;

    /** The live room's floating window, made once per live by FloatWindowHandler. */
    public static LivingFloatWindowView floatWindowView;

    public static boolean isFloatWindowShowing() {
        return floatWindowView != null && floatWindowAdded;
    }

    /** The float window controller starts hearing the app's background and window events. */
    public static void attachFloatWindow(FloatWindowController controller) {
        registerEventBus(controller);
    }

    public static void detachFloatWindow(FloatWindowController controller) {
        unregisterEventBus(controller);
    }

    /** Colours [start, end) of a chat text in the given colour ("#RRGGBB" style). */
    public static SpannableText applyHighlight(SpannableText source, int start, int end, String color) {
        if (source != null && start >= 0 && end <= source.length() && start < end) {
            source.setSpan(new ForegroundColorSpan(StringUtil.parseColorSafe(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return source;
    }

    /** Lets the links in the login agreement text be tapped. */
    public static void bindAgreementLinks(TextView textView) {
        if (textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /** Takes the floating window off the screen; with destroy it is dropped for good. */
    public static void removeFloatWindow(Context context, boolean destroy) {
        if (floatWindowView != null && floatWindowAdded) {
            try {
                getWindowManager(context).removeView(floatWindowView);
            } catch (Exception e) {
                CLog.w("FloatWindowManager", "removeView error", e);
            }
            floatWindowAdded = false;
        }
        if (destroy) {
            floatWindowView = null;
        }
    }

    /**
     * The date in the given SimpleDateFormat pattern; an empty pattern gives "".
     */
    public static String formatDate(Date date, String pattern) {
        if (date == null || pattern == null || pattern.isEmpty()) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static SimpleDateFormat getDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    public static Resources getResources() {
        Context context = AppContextHolder.getContext();
        return context == null ? null : context.getResources();
    }

    public static String getString(int resId, Object... args) {
        Resources resources = getResources();
        if (resources == null) {
            return "";
        }
        return args == null || args.length == 0 ? resources.getString(resId) : resources.getString(resId, args);
    }

    /** A colour of the SDK's resources, through the application context. */
    public static int getColor(int resId) {
        return ContextCompat.getColor(AppContextHolder.getContext(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return getResources().getDrawable(resId);
    }

    public static Bitmap getBitmap(int resId) {
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    /** A drawable resource as a notification icon: the resource id itself. */
    public static int getIcon(int resId) {
        return resId;
    }

    public static int getDimen(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    public static int getDimension(int resId) {
        return (int) getResources().getDimension(resId);
    }

    public static int dpToPx(float dp) {
        return dp2px(AppContextHolder.getContext(), dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** "wifi", "mobile", "none" or the type name of another network; also kept in networkType. */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        String type;
        if (info == null || !info.isConnected()) {
            type = "none";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            type = "wifi";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            type = "mobile";
        } else {
            type = info.getTypeName();
        }
        networkType = type;
        return type;
    }

    /** Registers a subscriber on the default event bus once. */
    public static void register(Object subscriber) {
        if (subscriber != null && !EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (subscriber != null && EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void registerEvents(Object subscriber) {
        register(subscriber);
    }

    public static void unregisterEvents(Object subscriber) {
        unregister(subscriber);
    }

    public static void registerEventBus(Object subscriber) {
        register(subscriber);
    }

    public static void unregisterEventBus(Object subscriber) {
        unregister(subscriber);
    }

    public static void registerListener(Object subscriber) {
        register(subscriber);
    }

    public static void unregisterListener(Object subscriber) {
        unregister(subscriber);
    }

    /** Drops an object's event-bus subscription before it is torn down. */
    public static void release(Object subscriber) {
        unregister(subscriber);
    }

    /** Fails when the object a helper works on is gone. */
    public static void checkState(Object target) {
        if (target == null) {
            throw new IllegalStateException("released");
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean isManufacturer(String name) {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toUpperCase(Locale.ROOT).contains(name.toUpperCase(Locale.ROOT))
                || "MIUI".equalsIgnoreCase(name) && getMiuiVersion() > 0;
    }

    /** Whether the ROM's display string or a ROM property names the given ROM. */
    public static boolean isRom(String name) {
        String display = Build.DISPLAY == null ? "" : Build.DISPLAY.toUpperCase(Locale.ROOT);
        return display.contains(name.toUpperCase(Locale.ROOT)) || isManufacturer(name);
    }

    public static boolean isFlyme() {
        return isRom("FLYME");
    }

    public static boolean isMeizu() {
        return isManufacturer("MEIZU");
    }

    /** The MIUI version number (ro.miui.ui.version.name "V12" gives 12), 0 on other ROMs. */
    public static int getMiuiVersion() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String version = (String) properties.getMethod("get", String.class).invoke(properties, "ro.miui.ui.version.name");
            return TextUtils.isEmpty(version) ? 0 : Integer.parseInt(version.replaceAll("[^0-9]", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** Whether a point in the view's parent coordinates falls on the view. */
    public static boolean isPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        Rect rect = new Rect();
        view.getHitRect(rect);
        return rect.contains(x, y);
    }

    /** Hides or shows the status bar of the activity in front. */
    public static void setSystemUiFlag(Context context, boolean hidden) {
        Activity activity = context instanceof Activity ? (Activity) context : AppContextHolder.getCurrentActivity();
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(hidden ? flags | View.SYSTEM_UI_FLAG_FULLSCREEN : flags & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /** A permission request of the permission screen, asked from that activity. */
    public static ChainListener newRequest(Activity activity) {
        return new ActivityAwareBase(activity);
    }

    /** The key a pending permission request waits under: the asking activity and the request code. */
    public static String requestKey(Activity activity, int requestCode) {
        return System.identityHashCode(activity) + ":" + requestCode;
    }

    public static void notifyGranted(ChainListener listener) {
        finishRequest(listener);
    }

    public static void notifyAppStartGranted(ChainListener listener) {
        finishRequest(listener);
    }

    /** Denied for good (no rationale any more): the settings page is offered to the result callback. */
    public static void notifyDenied(ChainListener listener) {
        PermissionRequest2 request = finishRequest(listener);
        Activity activity = request.getActivity();
        if (request.resultCallback != null && !request.shouldShowRationale(activity)) {
            request.resultCallback.onResult(request.getCode(), PermissionIntentHelper.getPermissionSettingIntent(activity));
        }
    }

    public static void notifyRationaleGranted(ChainListener listener) {
        PermissionRequest2 request = finishRequest(listener);
        if (request.rationaleCallback != null) {
            request.rationaleCallback.onStarted(request.getCode());
        }
    }

    public static void notifyRationaleAppStartGranted(ChainListener listener) {
        notifyRationaleGranted(listener);
    }

    public static void notifyRationaleDenied(ChainListener listener) {
        notifyDenied(listener);
        PermissionRequest2 request = (PermissionRequest2) listener;
        request.cancelCount++;
        if (request.rationaleCallback != null) {
            request.rationaleCallback.onError(request.getCode());
        }
    }

    private static PermissionRequest2 finishRequest(ChainListener listener) {
        PermissionRequest2 request = (PermissionRequest2) listener;
        PermissionRequest2.requests.remove(requestKey(request.getActivity(), request.getCode()));
        return request;
    }
}
