/*
 * Reads the display metrics and system bar sizes from the application's resources and caches them
 * in one of two ways: in public static fields filled by init, or in a per-call snapshot object
 * built by makeCurrentScreenInfo. init and the private constructor take the same steps. They read
 * orientation, width and height with their min and max, density values, status and navigation bar
 * heights, the initial height/width ratio and navigation bar presence. init also calls
 * DisplayUtil.setCustomDensity and sets initFinish. Most deprecated static getters re-run init
 * only when sContext is already set, so before the first init they return the field defaults. The
 * unit conversions delegate to DisplayUtil.
 */
package com.netease.glfacedetect.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 屏幕属性（工具类）
 * <p>
 * 使用方法：在Application.onCreate()方法里调用一次init()
 */
public class ScreenUtil
{
    /**
     * Application context stored by init. Being non-null is what lets the deprecated getters
     * re-run init, and dip2px passes it on, so it is null there until init succeeds.
     */
    private static   Context                         sContext;

    /**
     * Configuration orientation value; stays -1 until init runs.
     */
    public static    int                             oritation       = -1;
    // 屏幕密度（密度因子0.75、1.0、1.5、2.0、3.0等）
    public static    float                           density;
    // 字体显示密度
    public static    float                           scaleDensity;
    // 物理尺寸下X维度dpi
    public static    float                           xdpi;
    // 物理尺寸下Y维度dpi
    public static    float                           ydpi;
    // 设备每英寸像素的数量
    public static    int                             densityDpi;
    // 屏幕高度(px)
    public static    int                             screenHeight;
    // 屏幕宽度(px)
    public static    int                             screenWidth;
    /**
     * Smaller of width and height, independent of orientation: a 1080x2340 or 2340x1080 screen
     * both give 1080 here and 2340 in screenMax.
     */
    public static    int                             screenMin;
    public static    int                             screenMax;
    // 对话框宽度
    public static    int                             dialogWidth;
    /**
     * Fraction of the short side used for dialog width, e.g. 1080 * 0.85 = 918 px.
     */
    private static   double                          RATIO           = 0.85;
    /**
     * Cached action bar height; 0 means not read yet, so getActionbarheight reads its resource
     * only while this is 0.
     */
    public static    float                           actionbarheight = 0;
    /**
     * Static result of hasNavigationBar from the last init; mHasNav is the per-snapshot copy.
     */
    public static    boolean                         hasNav;
    private          boolean                         mHasNav;

    // 状态栏高度
    public static int statusbarheight;
    // 导航栏高度
    public static int navbarheight;
    /**
     * Instance fields mirror the statics but are filled only by the constructor and never touch
     * the static state.
     */
    private int mNavBarHeight;
    private int mStatusBarHeight;

    // 屏幕方向
    private int mOrientation = -1;
    // 屏幕高度(px)
    private int mScreenHeight;
    // 屏幕宽度(px)
    private int mScreenWidth;
    private int mScreenMin;
    private int mScreenMax;
    private float mDensity;
    private float mScaleDensity;
    private float mXdpi;
    private float mYdpi;
    private int mDensityDpi;

    /**
     * 初始屏幕高宽比
     */
    public static double initialScreenRatio;
    /**
     * A new instance always starts at 0 here, so the constructor always computes the ratio from
     * its own dimensions.
     */
    private double mInitialScreenRatio;

    /**
     * Set only at the end of a successful init; never reset.
     */
    private static boolean initFinish = false;


    /**
     * 初始化方法，应在Application.onCreate中调用
     * @param context
     */
    public static void init(Context context)
    {
        // A null context leaves every static field and initFinish unchanged.
        if (context == null)
        {
            return;
        }

        // The application context, not the passed one, is stored and used for resources.
        sContext = context.getApplicationContext();
        Resources resources = context.getApplicationContext().getResources();

        oritation = resources.getConfiguration().orientation;
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        screenMin = Math.min(screenHeight, screenWidth);
        screenMax = Math.max(screenHeight, screenWidth);
        density = displayMetrics.density;
        scaleDensity = displayMetrics.scaledDensity;
        xdpi = displayMetrics.xdpi;
        ydpi = displayMetrics.ydpi;
        densityDpi = displayMetrics.densityDpi;

        // Bar heights are recomputed on every init, not only the first.
        statusbarheight = getStatusBarHeight(context);
        navbarheight = getNavBarHeight(context);

        //保证正常启动不会重复设置
        if (initialScreenRatio == 0.0)
        {
            // Only the first init with a nonzero result sets this, so later re-inits after
            // rotation keep the startup ratio; e.g. 2340 / 1080 ≈ 2.167. Double division means a
            // zero width gives Infinity rather than an exception.
            initialScreenRatio = screenHeight * 1.0 / screenWidth;
        }

        hasNav = hasNavigationBar(context);

        // The static metrics above are read before this call.
        DisplayUtil.setCustomDensity(context);

        // initFinish becomes true only when an application context was obtained.
        if (sContext != null)
        {
            initFinish = true;
        }
    }


    /**
     * 初始化方法是否执行完毕
     *
     * @return
     */
    public static boolean isInitFinish()
    {
        return initFinish;
    }


    /**
     * 检查安卓设备是否有虚拟按键
     * @param context
     * @return
     */
    private static boolean hasNavigationBar(Context context)
    {
        // Below KITKAT, or when the system resource is missing, the result stays false.
        boolean hasNavigationBar = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            ViewConfiguration vc = ViewConfiguration.get(context);
            vc.hasPermanentMenuKey();

            // getIdentifier returns 0 when the framework has no such bool, which skips both the
            // config value and the override.
            int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
            if (id != 0)
            {
                hasNavigationBar = context.getResources().getBoolean(id);
                String sNavBarOverride = "";
                // SystemProperties is not public API, so it is reached by reflection; any failure
                // is printed and leaves sNavBarOverride empty, which falls through to the config
                // value.
                try
                {
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    Method m = c.getDeclaredMethod("get", String.class);
                    m.setAccessible(true);
                    sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
                }
                catch (ClassNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (NoSuchMethodException e)
                {
                    e.printStackTrace();
                }
                catch (InvocationTargetException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // The exact string "1" sets false and "0" sets true. An empty value and any other
                // value keep the system config value.
                if ("1".equals(sNavBarOverride))
                {
                    hasNavigationBar = false;
                }
                else if ("0".equals(sNavBarOverride))
                {
                    hasNavigationBar = true;
                }
            }
        }

        return hasNavigationBar;
    }


    /**
     * 利用反射动态读取系统信息  计算状态栏高度
     *
     * @param context
     * @return int
     */
    private static int getStatusBarHeight(Context context)
    {
        int statusbarheight = 0;
        // 获取status_bar_height资源的ID
        try
        {
            // Reads the internal dimen field by reflection to get the status bar resource id; any
            // failure is printed and leaves the height at 0, triggering the fallback below.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            int x = (Integer) c.getField("status_bar_height").get(obj);
            statusbarheight = context.getResources().getDimensionPixelSize(x);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        //如果返回0。则设置默认值25dp
        if (statusbarheight == 0)
        {
            statusbarheight = DisplayUtil.dip2px(context, 25);
        }
        return statusbarheight;
    }


    /**
     * 计算底部虚拟键盘的高度
     * 如果取不到导航栏高度资源，那么计算出来的值为0
     *
     * @param context
     * @return int
     */
    private static int getNavBarHeight(Context context)
    {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = 0;
        // A missing resource gives id 0 and thus a height of 0.
        if (resourceId > 0)
        {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }


    /**
     * 获取屏幕宽度（像素单位）
     *
     * @param context
     * @return
     * @deprecated - 使用 ScreenUtil.makeCurrentScreenInfo(Context c) 获取最新的屏幕信息，通过对象的实例方法来访问
     */
    @Deprecated
    public static int getDisplayWidth(Context context)
    {
        // init is re-run here only when it has already run once; before that the static width is
        // still 0.
        if (sContext != null)
        {
            init(context);
        }
        return screenWidth;
    }


    /**
     * 获取屏幕方向
     *
     * @param context
     * @return
     * @deprecated - 使用 ScreenUtil.makeCurrentScreenInfo(Context c) 获取最新的屏幕信息，通过对象的实例方法来访问
     */
    @Deprecated
    public static int getOrientationOfData(Context context)
    {
        if (sContext != null)
        {
            init(context);
        }
        return oritation;
    }


    /**
     * 获取屏幕高度（像素单位）
     *
     * @param context
     * @return
     * @deprecated - 使用 ScreenUtil.makeCurrentScreenInfo(Context c) 获取最新的屏幕信息，通过对象的实例方法来访问
     */
    @Deprecated
    public static int getDisplayHeight(Context context)
    {
        if (sContext != null)
        {
            init(context);
        }
        return screenHeight;
    }


    /**
     * 获取屏幕最小边
     *
     * @param context
     * @return
     * @deprecated - 使用 ScreenUtil.makeCurrentScreenInfo(Context c) 获取最新的屏幕信息，通过对象的实例方法来访问
     */
    @Deprecated
    public static int getScreenMin(Context context)
    {
        // Unlike the other getters, this runs init when screenMin is 0, even on first use, and
        // otherwise returns the cached value without refreshing it.
        if (screenMin == 0)
            init(context);
        return screenMin;
    }


    /**
     * 获取屏幕最大边
     *
     * @param context
     * @return
     * @deprecated - 使用 ScreenUtil.makeCurrentScreenInfo(Context c) 获取最新的屏幕信息，通过对象的实例方法来访问
     */
    @Deprecated
    public static int getScreenMax(Context context)
    {
        if (sContext != null)
        {
            init(context);
        }
        return screenMax;
    }


    /**
     * 获取对话框应设置的宽度
     *
     * @param context
     * @return
     * @deprecated - 使用 ScreenUtil.makeCurrentScreenInfo(Context c) 获取最新的屏幕信息，通过对象的实例方法来访问
     */
    @Deprecated
    public static int getDialogWidth(Context context)
    {
        if (sContext != null)
        {
            init(context);
        }
        // The cast truncates toward zero, e.g. a short side of 1081 gives (int) 918.85 = 918.
        dialogWidth = (int) (getScreenMin(context) * RATIO);
        return dialogWidth;
    }


    /**
     * 获取ActionBar高度，首次调用时从给定的尺寸资源读取
     *
     * @param context
     * @param resId 尺寸资源ID
     * @return
     */
    @Deprecated
    public static float getActionbarheight(Context context, int resId)
    {
        if (sContext != null)
        {
            init(context);
        }
        // resId is used only while the cache is 0; later calls return the first value even for a
        // different resId.
        if (actionbarheight == 0.0F)
        {
            actionbarheight = context.getResources().getDimension(resId);
        }
        return actionbarheight;
    }


    /**
     * 获取屏幕长边减去状态栏后的高度；魅族机型在 smartbar 未自动隐藏时还会减去导航栏高度
     *
     * @param context
     * @return
     */
    @Deprecated
    public static float getScreenHeight(Context context)
    {
        // Each of these two getters may re-run init, so init can run twice in one call.
        float height = getDisplayHeight(context);
        float width = getDisplayWidth(context);
        // Using the larger side makes the result the long edge in either orientation, e.g. 2340
        // minus a 75 px status bar gives 2265.
        if (width > height)
        {
            height = width;
        }
        float statusBarHeight = statusbarheight;
        float navBarHeight = navbarheight;
        String manufacturer = Build.MANUFACTURER;
        // The manufacturer match is case-insensitive because the string is lowercased first.
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().contains("meizu"))
        {
            // A missing setting reads as 0, so only an explicit 1 skips subtracting the navigation
            // bar.
            if (Settings.System.getInt(context.getContentResolver(), "mz_smartbar_auto_hide", 0) == 1)
            {
                return height - statusBarHeight;
            }
            return height - statusBarHeight - navBarHeight;
        }
        return height - statusBarHeight;
    }


    /**
     * 屏幕信息初始化
     *
     * @param context
     */
    private ScreenUtil(Context context)
    {
        // Same reads as init, but into instance fields only; it neither calls setCustomDensity nor
        // changes sContext or initFinish.
        Resources resources = context.getApplicationContext().getResources();
        this.mOrientation = resources.getConfiguration().orientation;
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        this.mScreenWidth = displayMetrics.widthPixels;
        this.mScreenHeight = displayMetrics.heightPixels;
        this.mScreenMin = Math.min(mScreenHeight, mScreenWidth);
        this.mScreenMax = Math.max(mScreenHeight, mScreenWidth);
        this.mDensity = displayMetrics.density;
        this.mScaleDensity = displayMetrics.scaledDensity;
        this.mXdpi = displayMetrics.xdpi;
        this.mYdpi = displayMetrics.ydpi;
        this.mDensityDpi = displayMetrics.densityDpi;

        this.mStatusBarHeight = getStatusBarHeight(context);
        this.mNavBarHeight = getNavBarHeight(context);

        //保证正常启动不会重复设置
        if (this.mInitialScreenRatio == 0.0)
        {
            this.mInitialScreenRatio = mScreenHeight * 1.0 / mScreenWidth;
        }

        this.mHasNav = hasNavigationBar(context);
    }


    /**
     * 创建一个包含当前屏幕信息的对象，通过对象的实例方法访问屏幕信息。
     *
     * 使用例子：
     * ScreenUtil u = ScreenUtil.makeCurrentScreenInfo(getApplicationContext());
     * u.getCurrentScreenWidth();
     *
     * @param context
     * @return
     */
    public static ScreenUtil makeCurrentScreenInfo(Context context)
    {
        // Each call returns a new snapshot; its values do not follow later rotation or
        // configuration changes.
        return new ScreenUtil(context);
    }


    /**
     * 最新版本的--屏幕高宽比
     *
     * @return
     */
    public double getCurrentScreenRatio()
    {
        // Height divided by width as captured when this object was built.
        return mInitialScreenRatio;
    }


    /**
     * 最新版本的--屏幕宽度（像素单位）。
     * 注意横竖屏扭转时，窗口宽高的变化。
     *
     * @return
     */
    public int getCurrentScreenWidth()
    {
        // Width in the orientation current at construction, so it differs between snapshots taken
        // in portrait and landscape.
        return mScreenWidth;
    }


    /**
     * 最新版本的--屏幕高度（像素单位）
     *
     * @return
     */
    public int getCurrentScreenHeight()
    {
        return mScreenHeight;
    }


    /**
     * 最新版本的--获取屏幕最小边
     *
     * @return
     */
    public int getCurrentScreenMin()
    {
        return mScreenMin;
    }


    /**
     * 最新版本的--获取屏幕最大边
     *
     * @return
     */
    public int getCurrentScreenMax()
    {
        return mScreenMax;
    }


    /**
     * 最新版本的--屏幕密度（密度因子0.75、1.0、1.5、2.0、3.0等）
     *
     * @return
     */
    public float getCurrentDensity()
    {
        return mDensity;
    }


    /**
     * 最新版本的--字体显示密度
     *
     * @return
     */
    public float getCurrentScaleDensity()
    {
        return mScaleDensity;
    }


    /**
     * 最新版本的--物理尺寸下X维度dpi
     *
     * @return
     */
    public float getCurrentXdpi()
    {
        return mXdpi;
    }


    /**
     * 最新版本的--物理尺寸下Y维度dpi
     *
     * @return
     */
    public float getCurrentYdpi()
    {
        return mYdpi;
    }


    /**
     * 最新版本的--densityDpi
     *
     * @return
     */
    public int getCurrentDensityDpi()
    {
        return mDensityDpi;
    }


    /**
     * 最新版本的--状态栏高度
     *
     * @return
     */
    public int getCurrentStatusBarHeight()
    {
        return mStatusBarHeight;
    }


    /**
     * 最新版本的--导航栏高度
     *
     * @return
     */
    public int getCurrentNavBarHeight()
    {
        return mNavBarHeight;
    }


    /**
     * 最新版本的--屏幕方向
     *
     * @return
     */
    public int getCurrentOrientation()
    {
        return mOrientation;
    }


    /**
     * 最新版本的--检查安卓设备是否有虚拟按键
     *
     * @return
     */
    public boolean isCurrentHasNav()
    {
        return mHasNav;
    }


    /**
     * 判断当前机型是否在挖孔屏机型列表中
     *
     * @return
     */
    @Deprecated
    public static boolean isHoleScreen()
    {
        // Exact, case-sensitive match of the device model against two fixed model strings;
        // getModel is called up to twice.
        return DeviceUtils.getModel().equals("VCE-AL00") || DeviceUtils.getModel().equals("SM-G975N");
    }


    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     *
     * @param dpValue
     * @deprecated 使用DisplayUtil.dip2px
     */
    @Deprecated
    public static int dip2px(float dpValue)
    {
        // Uses the stored sContext rather than a parameter, so it depends on init having run.
        return DisplayUtil.dip2px(sContext, dpValue);
    }


    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     *
     * @deprecated 使用DisplayUtil.px2dip
     */
    @Deprecated
    public static int px2dip(Context context, float pxValue)
    {
        return DisplayUtil.px2dip(context, pxValue);
    }


    /**
     * Thin wrapper kept for callers; the conversion itself is in DisplayUtil.
     */
    @Deprecated
    public static float sp2px(Context context, float spValue)
    {
        return DisplayUtil.sp2px(context, spValue);
    }


    /**
     * Inverse of sp2px, also delegated to DisplayUtil.
     */
    @Deprecated
    public static float px2sp(Context context, float pxValue)
    {
        return DisplayUtil.px2sp(context, pxValue);
    }

}
