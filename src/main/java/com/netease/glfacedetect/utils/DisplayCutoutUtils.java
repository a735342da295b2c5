/*
 * Works out the height in pixels of a screen notch so that layouts can stay clear of it.
 * getDisplayCutoutHeight tries a fixed sequence of vendor probes and returns the first match's
 * height, or 0. Each probe uses a manufacturer string, a system feature flag, hidden classes
 * reached by reflection, or system resources. getDisplayCutoutHeightWithOfficial adds two
 * fallbacks when that gives 0: a reflection read of the view's cutout insets, then, on API 28+,
 * the platform DisplayCutout safe top inset. The height getters catch failures and answer 0.
 */
package com.netease.glfacedetect.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 刘海屏工具类
 */
public class DisplayCutoutUtils {

    // 刘海宽高
    public static final int OPPO_CUT_OUT_HEIGHT = 80;
    /**
     * These heights are returned as they are, not measured: the first is a raw pixel value, and
     * the second is converted from 27 dp through ScreenUtil.dip2px when the class loads.
     */
    public static final int VIVO_CUT_OUT_HEIGHT = ScreenUtil.dip2px(27);

    public static final int ROUNDED_IN_SCREEN_VIVO = 0x00000008; // 圆角
    public static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;  // 刘海

    /**
     * Probe order matters: the first vendor check that passes decides the height, and a device
     * that matches none gets 0.
     */
    public static int getDisplayCutoutHeight(Context context) {
        try {
            if (isHasOppoDisplayCutout(context)) {
                return OPPO_CUT_OUT_HEIGHT;
            } else if (isHasVivoDisplayCutout(context)) {
                return VIVO_CUT_OUT_HEIGHT;
            } else if (isHasHuaweiDisplayCutout(context)) {
                return getHuweiDisplayCutoutHeight(context);
            } else if (isHasXiaomiDisplayCutout(context)) {
                return getXiaomiDisplayCutoutHeight(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return 0;
    }

    // 支持 google
    public static int getDisplayCutoutHeightWithOfficial(Context context, View view) {
        try {
            int height = getDisplayCutoutHeight(context);
            // The fallbacks run only while height is still 0, so a vendor value always wins. The
            // reflection probe needs API 23, and the public call below is used only from API 28.
            if (height == 0 && isHasSamsungDisplayCutout(context)) {
                height = getSamsungDisplayCutoutHeight(view);
            }
            // getRootWindowInsets is null until the view is attached, so a null or unattached view
            // leaves the result at 0.
            if (Build.VERSION.SDK_INT >= 28 && height == 0 && view != null && view.getRootWindowInsets() != null
                    && view.getRootWindowInsets().getDisplayCutout() != null) {
                height = view.getRootWindowInsets().getDisplayCutout().getSafeInsetTop();
            }
            return height;
        } catch (Exception e) {
            return 0;
        }
    }

    // 同 getDisplayCutoutHeight，但不检查小米
    public static int getDisplayCutoutHeightForEditWebtoon(Context context) {
        try {
            if (isHasOppoDisplayCutout(context)) {
                return OPPO_CUT_OUT_HEIGHT;
            } else if (isHasVivoDisplayCutout(context)) {
                return VIVO_CUT_OUT_HEIGHT;
            } else if (isHasHuaweiDisplayCutout(context)) {
                return getHuweiDisplayCutoutHeight(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return 0;
    }

    //oppo是否有刘海屏
    public static boolean isHasOppoDisplayCutout(Context context) {
        String manufacturer = "";
        try {
            manufacturer = Build.MANUFACTURER;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The manufacturer comparison ignores case; the system feature is queried only on a match,
        // so other devices answer false at once.
        boolean hasNotSupportMethod = !TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("OPPO");
        if (hasNotSupportMethod) {
            return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        }
        return false;
    }

    //vivo是否有刘海屏
    public static boolean isHasVivoDisplayCutout(Context context) {
        try {
            String manufacturer = Build.MANUFACTURER;
            // The result needs both the manufacturer match and the reflected feature flag. If the
            // hidden class or method is absent, the exception path returns false.
            final boolean hasNotSupportMethod = !TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("vivo");
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            boolean hasNotch = (boolean) method.invoke(FtFeature, NOTCH_IN_SCREEN_VIVO);
            return hasNotSupportMethod && hasNotch;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //华为是否有刘海屏
    public static boolean isHasHuaweiDisplayCutout(Context context) {
        try {
            try {
                ClassLoader cl = context.getClassLoader();
                Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                // The method is invoked statically, with the class object passed as receiver. A
                // missing class or method is logged and treated as no notch.
                return (boolean) get.invoke(HwNotchSizeUtil);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return false;
    }

    //获取华为刘海屏尺寸
    public static int[] getHuaweiDisplayCutoutSize(Context context) {
        // Defaults to {0, 0} so callers get a zero height when reflection fails.
        int[] size = {0, 0};//[width,height]
        try {
            try {
                ClassLoader cl = context.getClassLoader();
                Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("getNotchSize");
                return (int[]) get.invoke(HwNotchSizeUtil);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return size;
    }

    //华为刘海屏高度
    public static int getHuweiDisplayCutoutHeight(Context context) {
        try {
            int[] is = getHuaweiDisplayCutoutSize(context);
            // Index 1 is the height in the [width,height] layout; a null or wrong-length array
            // falls through to 0.
            if (is != null && is.length == 2) {
                return is[1];
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0;
    }

    //小米是否有刘海屏
    public static boolean isHasXiaomiDisplayCutout(Context context) {
        try {
            try {
                String manufacturer = Build.MANUFACTURER;
                boolean isXiaomi = !TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("Xiaomi");
                // Needs both the manufacturer match and the system property equal to 1; getInt
                // yields 0 when the property is unset or unreadable.
                if (isXiaomi && getInt("ro.miui.notch", context) == 1) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return false;
    }

    //小米刘海屏高度
    public static int getXiaomiDisplayCutoutHeight(Context context) {
        try {
            int result = 0;
            // Looks up the platform's notch_height dimension first and falls back to
            // status_bar_height when it is absent or zero. getIdentifier returns 0 for an unknown
            // name, hence the > 0 checks.
            int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
            if (result == 0) {
                resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    result = context.getResources().getDimensionPixelSize(resourceId);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads an integer system property through the hidden SystemProperties class by reflection,
     * passing 0 as the default. A reflection failure also yields 0, so callers cannot tell it
     * apart from a missing property.
     */
    public static int getInt(String key, Context context) {
        int result = 0;
        try {
            ClassLoader classLoader = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = int.class;
            Method getInt = SystemProperties.getMethod("getInt", paramTypes);
            //参数
            Object[] params = new Object[2];
            params[0] = new String(key);
            params[1] = new Integer(0);
            result = (Integer) getInt.invoke(SystemProperties, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 三星是否有刘海屏
    public static boolean isHasSamsungDisplayCutout(Context context) {
        try {
            Resources res = context.getResources();
            // The config string is resolved by name at runtime; any non-empty value is taken as
            // proof that the screen has a cutout.
            int rectResId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String rectString = null;
            if (rectResId > 0) {
                rectString = res.getString(rectResId);
            }
            if (rectString != null && !TextUtils.isEmpty(rectString)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //三星刘海屏高度
    public static int getSamsungDisplayCutoutHeight(View view) {
        try {
            // The API 23 check only guards getRootWindowInsets. Where WindowInsets has no
            // getDisplayCutout, the reflective lookup throws and the method returns 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && view != null && view.getRootWindowInsets() != null) {
                WindowInsets windowInsets = view.getRootWindowInsets();
                Class windowInsetsClass = WindowInsets.class;

                Method getDisplayCutout = windowInsetsClass.getDeclaredMethod("getDisplayCutout");
                Object displayCutoutObject = getDisplayCutout.invoke(windowInsets);
                Rect rect0 = new Rect();

                List<Rect> boundRects = new ArrayList<>();

                Class displayCutoutClass = displayCutoutObject.getClass();
                Method getSafeInsetTop = displayCutoutClass.getDeclaredMethod("getSafeInsetTop");
                int top = (int) getSafeInsetTop.invoke(displayCutoutObject);

                Method getSafeInsetBottom = displayCutoutClass.getDeclaredMethod("getSafeInsetBottom");
                int bottom = (int) getSafeInsetBottom.invoke(displayCutoutObject);

                Method getSafeInsetLeft = displayCutoutClass.getDeclaredMethod("getSafeInsetLeft");
                int left = (int) getSafeInsetLeft.invoke(displayCutoutObject);

                Method getSafeInsetRight = displayCutoutClass.getDeclaredMethod("getSafeInsetRight");
                int right = (int) getSafeInsetRight.invoke(displayCutoutObject);

                rect0.set(left, top, right, bottom);
                Method getBoundingRects = displayCutoutClass.getDeclaredMethod("getBoundingRects");
                List<Rect> boundingRects = (List<Rect>) getBoundingRects.invoke(displayCutoutObject);
                boundRects.addAll(boundingRects);

                if (top != 0) {
                    return top;
                }

                if (bottom != 0) {
                    return bottom;
                }

                if (left != 0) {
                    return left;
                }

                if (right != 0) {
                    return right;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }
}
