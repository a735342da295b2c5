/*
 * Detects whether the screen has a notch by trying several vendor-specific system hooks, and holds
 * per-vendor helpers that report a notch size. hasNotch short-circuits through four checks, so the
 * first that returns true wins. Each reflective check logs or prints its failure and returns false
 * when the class or method is absent. The size helpers call a vendor API reflectively, read system
 * dimen resources, scale fixed values by density, or return constants; hasNotch calls none of
 * them.
 */
package com.ralmevex.common.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class NotchUtil {
    private static final int VIVO_FILLET = 8;
    /**
     * Feature flag passed to FtFeature.isFeatureSupport in hasNotch_VIVO.
     */
    private static final int VIVO_NOTCH = 0x00000020;

    /**
     * 是否存在刘海
     */
    public static boolean hasNotch(Context context) {
        // A later check runs only when every earlier one returned false; a check whose hook is
        // missing contributes false.
        return hasNotch_Huawei(context) || hasNotch_OPPO(context) || hasNotch_VIVO(context) || hasNotch_XiaoMi(context);
    }

    /**
     * 判断华为是否有刘海
     */
    private static boolean hasNotch_Huawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            // Loaded through the context's class loader; on devices without this class the
            // ClassNotFoundException branch leaves ret false.
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so invoke ignores the Class passed as receiver; the result is
            // unboxed to boolean.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtHuawei Exception");
        }
        return ret;
    }

    /**
     * 华为获取刘海尺寸：width、height
     */
    private static int[] getNotchSize_Huawei(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // Any failure keeps the {0, 0} default, and the return in finally makes ret the result
            // in every case.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "getNotchSizeAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "getNotchSizeAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "getNotchSizeAtHuawei Exception");
        } finally {
            return ret;
        }
    }

    /**
     * 判断vivo是否有刘海
     */
    private static boolean hasNotch_VIVO(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVivo Exception");
        }
        return ret;
    }

    /**
     * vivo获取刘海尺寸：width、height<br>
     */
    private static int[] getNotchSize_VIVO(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: a density of 3.0 gives {300, 81}, since the int cast truncates.
        return new int[]{(int) (100 * density), (int) (27 * density)};
    }

    /**
     * 判断 OPPO 是否有刘海<br>
     * 通过包管家查询 hasSystemFeature=true 有刘海，hasSystemFeature=false 无刘海<br>
     */
    private static boolean hasNotch_OPPO(Context context) {
        // A plain PackageManager feature query; no reflection is involved.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * OPPO 获取刘海尺寸：width、height<br>
     */
    private static int[] getNotchSize_OPPO(Context context) {
        // Constant size, independent of density or resources.
        return new int[]{324, 80};
    }

    /**
     * 判断小米是否有刘海
     */
    private static boolean hasNotch_XiaoMi(Context context) {
        boolean ret = false;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
            // Reads the named system property through the hidden SystemProperties.getInt,
            // defaulting to 0; only a value of exactly 1 counts as a notch.
            Object result = getInt.invoke(null, "ro.miui.notch", 0);
            if (result != null && ((Integer) result).intValue() == 1) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 小米获取刘海尺寸<br>
     */
    private static int[] getNotchSize_XiaoMi(Context context) {
        // getIdentifier returns 0 when the dimen is absent, so each size stays 0 unless its
        // resource exists.
        int resourceId_height = context.getResources().getIdentifier("notch_height", "dimen", "android");
        int height = 0;
        if (resourceId_height > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId_height);
        }

        int resourceId_width = context.getResources().getIdentifier("notch_width", "dimen", "android");
        int width = 0;
        if (resourceId_width > 0) {
            width = context.getResources().getDimensionPixelSize(resourceId_width);
        }

        // The fixed fallback is used only when both lookups fail; if one exists, the other is
        // returned as 0.
        if (height <= 0 && width <= 0) {
            return new int[]{80 * 7, 89};
        }
        return new int[]{height, width};
    }
}
